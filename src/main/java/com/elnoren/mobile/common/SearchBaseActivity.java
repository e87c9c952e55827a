/*
 * Search screen with a keyword field, a search-history fragment and a result fragment that
 * subclasses supply through createResultFragment. Both fragments share one container, and
 * switchFragment shows history for an empty keyword and results otherwise. The field stays
 * disabled until a loader has read the history records for searchType from SearchHistoryDb. A
 * keyword preset through EXTRA_KEYWORD is typed into the field in onCreate, then saved to history
 * and handed to onKeywordChanged once loading ends. Searches come from the keyboard action, from
 * each text change when autoSearch is on, or from a tap on a history entry, and each saved search
 * adds a record or updates an existing one.
 */
package com.elnoren.mobile.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.search.SearchRecord;
import com.elnoren.mobile.search.history.SearchHistoryDb;
import com.elnoren.mobile.search.history2.SearchHistoryFragment2;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类已经废弃，请不要向该类添加逻辑
 *@deprecated
 */
@Deprecated
public class SearchBaseActivity extends LegacyFragmentActivity implements TextWatcher, TextView.OnEditorActionListener,
        SearchHistoryFragment2.OnHistoryClickListener {
    public static final String EXTRA_KEYWORD = "keyword";
    /**
     * Loader ID used only for the one-shot history query.
     */
    private static final int HISTORY_LOADER_ID = 0xf999;
    protected Button leftButton;
    protected Button rightButton;
    protected EditText keywordEdit;
    protected ImageView clearButton;
    protected View toolbar;
    protected View titleBar;
    protected SearchHistoryFragment2 searchFragment;
    /**
     * Besides holding the preset keyword, this field acts as a flag: while it is non-null,
     * afterTextChanged does not search.
     */
    protected String keyword;
    /**
     * This is read in onCreate, when the history fragment and loader are set up, so a subclass
     * must set it before calling super.onCreate.
     */
    protected int searchType;
    private SearchHistoryDb historyDao;
    private List<SearchRecord> historyList = new ArrayList<>();
    /**
     * This defaults to true, so every text change shows results unless a subclass calls
     * setAutoSearch(false).
     */
    private boolean autoSearch = true;
    private Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            keyword = extras.getString(EXTRA_KEYWORD);
        }
        // The keyboard mode is chosen before super.onCreate: it opens when there is no preset
        // keyword and stays hidden when one is given.
        if (StringUtils3.isEmpty(keyword)) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_searcher);
        initViews();

        // A preset keyword is typed here but is saved to history and searched only once the history has loaded.
        if (!StringUtils3.isEmpty(keyword)) {
            keywordEdit.setText(keyword);
            keywordEdit.setSelection(keywordEdit.length());
        }
        historyDao = SearchHistoryDb.getInstance(this);
        initFragments();
        initLoader2();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        titleBar = findViewById(R.id.titleBar);
        titleBar.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        leftButton = (Button) findViewById(R.id.btn_left);
        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        keywordEdit = (EditText) findViewById(R.id.et_keyword);
        keywordEdit.setOnEditorActionListener(this);
        keywordEdit.addTextChangedListener(this);
        // The field stays disabled until the history has loaded, so no search can run against an
        // empty history list.
        keywordEdit.setEnabled(false);
        rightButton = (Button) findViewById(R.id.btn_right);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keywordEdit.setText("");
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Search, Done and Next actions, or an Enter key release, all submit the search. Returning
        // true marks every editor action as handled, whether or not it searched.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT
                || (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            performSearch();
        }
        return true;
    }

    protected void performSearch() {
        ActivityUtils.hideSoftInput(this, keywordEdit);
        // The text is trimmed, so a field of only spaces hides the keyboard but saves and searches
        // nothing.
        String text = keywordEdit.getText().toString().trim();
        if (!StringUtils3.isEmpty(text)) {
            saveHistory(text);
            showSearchResult(text);
        }
    }

    /**
     * Hook called with each keyword that is shown as a search result; the default does nothing.
     */
    protected void onKeywordChanged(String keyword) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = s.toString();
        // The clear button uses isBlank, so whitespace-only text hides it.
        if (StringUtils3.isBlank(keyword)) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
        // While a preset keyword is still pending (until history loads), text changes do not search;
        // this checks the field, not the local variable above.
        if (this.keyword != null) {
            return;
        }
        // With autoSearch on, every edit is passed to showSearchResult, and clearing the field
        // switches back to history. With it off, only clearing the field does this, and non-empty
        // text waits for performSearch.
        if (autoSearch) {
            showSearchResult(s.toString());
        } else if (StringUtils3.isEmpty(keyword)) {
            showSearchResult(keyword);
        }
    }

    private void initLoader2() {
        // Any existing loader is destroyed first so that initLoader creates a new one and runs the
        // query again, rather than reusing an earlier result.
        getSupportLoaderManager().destroyLoader(HISTORY_LOADER_ID);
        getSupportLoaderManager().initLoader(HISTORY_LOADER_ID, null, new SearchLoaderCallbacks());
    }

    private void initFragments() {
        // This and later calls to createResultFragment expect the same instance each time, because
        // isAdded, hide and show below must act on the fragment added here.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, createResultFragment())
                .commit();
        searchFragment = new SearchHistoryFragment2();
        Bundle extras = getIntent().getExtras();
        // The Intent may carry no extras, so an empty Bundle is made to carry searchType.
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putInt("searchType", searchType);
        searchFragment.setArguments(extras);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, searchFragment)
                .commit();
        // With no preset keyword, this shows history and hides results from the start.
        switchFragment(keyword);
    }

    private void saveHistory(String text) {
        // A new keyword becomes a record with count 1, placed first in the list and inserted. A
        // repeat increments the existing record, so searching "cat" twice leaves one record with
        // count 2 and the latest time.
        int index = indexOfHistory(text, historyList);
        if (index < 0 || index >= historyList.size()) {
            SearchRecord record = new SearchRecord();
            record.setCount(1);
            record.setSearchTime(System.currentTimeMillis());
            record.setKeyword(text);
            record.setType(searchType);
            historyList.add(0, record);
            historyDao.insert(record);
        } else {
            SearchRecord record = historyList.get(index);
            if (record != null) {
                record.setCount(record.getCount() + 1);
                record.setSearchTime(System.currentTimeMillis());
                historyDao.update(record);
            }
        }
        // The history fragment is redrawn after each save.
        searchFragment.refreshViews();
    }

    private static int indexOfHistory(String text, List<SearchRecord> list) {
        int index = 0;
        for (SearchRecord record : list) {
            // Matching is exact and case-sensitive, and the first match wins.
            if (record.getKeyword().equals(text)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    protected void showSearchResult(String keyword) {
        // Without a result fragment from the subclass, nothing is shown and onKeywordChanged is
        // not called.
        Fragment fragment = createResultFragment();
        if (fragment == null) {
            return;
        }
        fragment = createResultFragment();
        // The fragment is added only if it is not already in the container.
        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
        switchFragment(keyword);
        onKeywordChanged(keyword);
    }

    private void switchFragment(String keyword) {
        // An empty keyword shows history and hides results; any other keyword does the reverse.
        // The hide and the show are committed as two separate transactions.
        Fragment showFragment = StringUtils3.isEmpty(keyword) ? searchFragment : createResultFragment();
        Fragment hideFragment = StringUtils3.isEmpty(keyword) ? createResultFragment() : searchFragment;
        getSupportFragmentManager().beginTransaction().hide(hideFragment).commit();
        getSupportFragmentManager().beginTransaction().show(showFragment).commit();
    }

    @Override
    public void onKeywordClick(String keyword) {
        // History is saved here when auto-search is on; otherwise performSearch saves it.
        if (autoSearch) {
            saveHistory(keyword);
        }
        // With autoSearch on, this setText also triggers afterTextChanged, which shows the
        // results, so no explicit search call is needed.
        keywordEdit.setText(keyword);
        keywordEdit.setSelection(keywordEdit.length());
        ActivityUtils.hideSoftInput(this, keywordEdit);
        if (!autoSearch) {
            performSearch();
        }
    }

    /**
     * create the fragment to show the search results.
     * the fragment should be added to support fragmentManager with the container R.id.container
     * the fragment' views will be hide if the keyword is empty
     *
     * @return the result fragment
     */
    protected Fragment createResultFragment() {
        // The default returns null, which showSearchResult treats as having no result view.
        return null;
    }

    /**
     * Search result when keyword changed.
     * default is true.
     *
     * @param autoSearch if false, press enter key to execute the search
     */
    public void setAutoSearch(boolean autoSearch) {
        this.autoSearch = autoSearch;
    }

    private final class SearchLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The loader is created with the null arguments from initLoader2; only the history ID
            // gets a background task.
            DataLoader loader = new DataLoader(SearchBaseActivity.this, args);
            if (id == HISTORY_LOADER_ID) {
                loader.setOnLoadingListener(new DataLoader.OnLoadingListener() {
                    @Override
                    public void onLoadingInBackground(DataLoader dataLoader, Result result) {
                        List<SearchRecord> list = historyDao.queryByType(searchType);
                        // A null query result is replaced by an empty list so that the addAll call
                        // on delivery has a list to add.
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        result.setData(list);
                        result.setStatus(1);
                    }
                });
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            deliverResult(loader, data);
        }

        @SuppressWarnings("unchecked")
        public void deliverResult(Loader<Result> loader, Result data) {
            int id = loader.getId();
            // Each loader is destroyed as soon as it delivers, so the history is read once per
            // initLoader2 call and not delivered again.
            getSupportLoaderManager().destroyLoader(id);
            if (id == HISTORY_LOADER_ID) {
                // Loaded records are appended to any already in memory.
                historyList.addAll((ArrayList<SearchRecord>) data.getData());
                keywordEdit.setEnabled(true);
                // The preset keyword is saved once and then cleared, which lets afterTextChanged
                // start reacting to typing; the result fragment, shown since onCreate, then gets it.
                if (!StringUtils3.isEmpty(keyword)) {
                    saveHistory(keyword);
                    keyword = null;
                    onKeywordChanged(keywordEdit.getText().toString());
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }
}
