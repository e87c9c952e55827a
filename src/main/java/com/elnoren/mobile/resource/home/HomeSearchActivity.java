/*
 * Home search entry screen. It shows a SearchHistoryFragment2, loads saved history of type 1 on a
 * loader, and keeps the keyword field disabled until that load arrives. On submit it records the
 * keyword in the history database and opens a web page with the search result, then finishes.
 * historyList is filled by the loader before typing is possible, so saveHistory can tell a
 * repeated keyword from a new one.
 */
package com.elnoren.mobile.resource.home;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.search.SearchRecord;
import com.elnoren.mobile.search.history.SearchHistoryDb;
import com.elnoren.mobile.search.history2.SearchHistoryFragment2;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class HomeSearchActivity extends SwipeBackActivity implements
        TextView.OnEditorActionListener, SearchHistoryFragment2.OnHistoryClickListener {

    /**
     * Tags every saved record and is passed to the history fragment, so this screen only sees its
     * own history.
     */
    private final int searchType = 1;
    protected Button backButton;
    protected Button rightButton;
    protected EditText keywordEdit;
    protected ImageView clearButton;
    protected SearchHistoryFragment2 searchFragment;

    private SearchHistoryDb historyManager;//搜索历史数据库管理类
    /**
     * In-memory copy of the history, newest first; saveHistory uses it to decide between updating
     * and inserting.
     */
    private List<SearchRecord> historyList = new ArrayList<SearchRecord>();//搜索的历史记录防止重复插入

    private static final int LOADER_ID = 63897;
    private View titleBar;
    /**
     * The "toolbar" extra picks the title bar: TOOLBAR_NONE (1) shows it, while any other value,
     * including the default TOOLBAR_DEFAULT, hides it.
     */
    public final static int TOOLBAR_NONE = 1;
    public final static int TOOLBAR_DEFAULT = 2;
    private int toolbarType = TOOLBAR_DEFAULT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_searcher);
        toolbarType = getIntent().getIntExtra("toolbar", TOOLBAR_DEFAULT);
        initViews();

        historyManager = SearchHistoryDb.getInstance(this);
        initSearchFragment();
        initLoader();
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.btn_left);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        keywordEdit = (EditText) findViewById(R.id.et_keyword);
        keywordEdit.setOnEditorActionListener(this);
        // Re-enabled in handleLoadResult once the history list has arrived.
        keywordEdit.setEnabled(false);

        rightButton = (Button) findViewById(R.id.btn_right);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keywordEdit.setText("");
            }
        });

        titleBar = findViewById(R.id.titleBar);
        if (toolbarType == TOOLBAR_NONE) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }
    }

    private void initSearchFragment() {
        searchFragment = new SearchHistoryFragment2();
        // Reuses the intent's extras, or a new bundle when there are none, and adds searchType to
        // them.
        Bundle b = getIntent().getExtras();
        if (b == null) {
            b = new Bundle();
        }
        b.putInt("searchType", searchType);
        searchFragment.setArguments(b);
        getSupportFragmentManager().beginTransaction().add(R.id.container, searchFragment).commit();
    }

    private void initLoader() {
        // initLoader would reuse an existing loader with this id; destroying it first forces
        // onCreateLoader to run again and a fresh history load to happen.
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        getSupportLoaderManager().initLoader(LOADER_ID, null, new SearchLoaderCallbacks());
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A search, done or next IME action, or an Enter key release, starts a search; every
        // action returns true, so the editor never handles it itself.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT
                || (event != null && event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            doSearch();
        }
        return true;
    }

    protected void doSearch() {
        String keyword = keywordEdit.getText().toString().trim();
        ActivityUtils.hideSoftInput(this, keywordEdit);

        // A blank or whitespace-only keyword only hides the keyboard; nothing is saved or opened.
        if (StringUtils3.isEmpty(keyword)) {
            return;
        }
        saveHistory(keyword);

        openSearchResult(keyword);
    }

    private void saveHistory(String keyword) {
        // A repeated keyword raises its count and refreshes its time, so searching "rose" twice
        // stores one record with count 2. A new keyword is stored with count 1 at the front of the
        // list. In both cases the history view is refreshed afterwards.
        int position = indexOfKeyword(keyword, historyList);
        if (position >= 0 && position < historyList.size()) {
            SearchRecord record = historyList.get(position);
            if (record != null) {
                record.setCount(record.getCount() + 1);
                record.setSearchTime(System.currentTimeMillis());
                historyManager.update(record);
            }
        } else {
            SearchRecord record = new SearchRecord();
            record.setCount(1);
            record.setSearchTime(System.currentTimeMillis());
            record.setKeyword(keyword);
            record.setType(searchType);
            historyList.add(0, record);
            historyManager.insert(record);
        }
        searchFragment.refreshViews();
    }

    /**
     * Compares with String.equals, so matching is exact and case-sensitive; returns the first
     * match, or -1 when there is none.
     */
    private static int indexOfKeyword(String keyword, List<SearchRecord> recordList) {
        int index = 0;
        for (SearchRecord r : recordList) {
            if (r.getKeyword().equals(keyword)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    @Override
    public void onKeywordClick(String keyword) {
        keywordEdit.setText(keyword);
        // Puts the cursor after the last character of the keyword that was filled in.
        keywordEdit.setSelection(keywordEdit.length());
        ActivityUtils.hideSoftInput(this, keywordEdit);
        doSearch();
    }

    protected void openSearchResult(String keyword) {
        try {
            // The keyword is URL-encoded as UTF-8, so "red rose" becomes "red+rose". The activity
            // finishes only if opening succeeds; on an exception the trace is printed and the
            // screen stays open.
            WebAppLauncher.open(this, ApiUrls.getHomeSearchUrl(URLEncoder.encode(keyword, "UTF-8")));
            this.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final class SearchLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<Result> {
        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            handleLoadResult(loader, result);
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The loader gets null arguments; the background listener that reads history is
            // attached only for LOADER_ID.
            DataLoader loader = new DataLoader(HomeSearchActivity.this, args);
            if (id == LOADER_ID) {
                loader.setOnLoadingListener(new DataLoader.OnLoadingListener() {
                    @Override
                    public void onLoadingInBackground(DataLoader loader, Result result) {
                        // Runs off the main thread; a null query result is replaced with an empty
                        // list, and the status is set to 1.
                        List<SearchRecord> datasource = historyManager.queryByType(searchType);
                        result.setData(datasource == null ? new ArrayList<SearchRecord>() : datasource);
                        result.setStatus(1);
                    }
                });
            }
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

        public void handleLoadResult(Loader<Result> loader, Result result) {
            int loaderId = loader.getId();
            // The loader is destroyed after its first result, so history is delivered into
            // historyList only once.
            getSupportLoaderManager().destroyLoader(loaderId);
            switch (loaderId) {
                case LOADER_ID:
                    historyList.addAll((ArrayList<SearchRecord>) result.getData());
                    keywordEdit.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    }
}
