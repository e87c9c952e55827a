/*
 * Provides a search screen: a keyword box, a button that reads either as search or as cancel, a
 * clear icon, and an embedded history fragment. Typing updates searchMode and the button label.
 * Submitting a keyword records it in the in-memory history list and in SearchHistoryDb, closes
 * this fragment, and hands a web viewer for the server search page to fragmentListener.
 * onCreateView must run first, because it binds the views, loads historyList and creates
 * resultFragment, which every other method uses.
 */
package com.elnoren.mobile.main.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.elnoren.core.ManagedFragment;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.search.SearchRecord;
import com.elnoren.mobile.search.history.SearchHistoryDb;
import com.elnoren.mobile.search.history2.SearchHistoryFragment2;
import com.elnoren.mobile.search.history2.SearchHistoryFragment2.OnHistoryClickListener;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppFragmentFactory;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment2 extends ManagedFragment
        implements OnClickListener, OnEditorActionListener, OnHistoryClickListener {

    protected EditText searchEditText;
    protected Button searchButton;
    protected List<SearchRecord> historyList;
    protected int searchType;
    private ImageView clearButton;
    private SearchHistoryDb historyStore;
    private SearchHistoryFragment2 resultFragment;
    /**
     * True while the box holds text and the button acts as search; false makes the button close
     * the screen.
     */
    private boolean searchMode = false;

    /**
     * Gates loading, recording and display of local search history. A click on the keyword box is
     * also ignored when this is false.
     */
    protected boolean keywordSearchEnabled = true;
    /**
     * When false, every text change immediately runs a search with the whole text instead of just
     * updating the button.
     */
    protected boolean liveSearch = true;
    private boolean inputFlag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search, null);
        bindViews(root);
        bindListeners();

        // The type is fixed at 1. It filters the history query, tags new records and is passed to
        // the history fragment, so it must be set before showResultFragment.
        searchType = 1;

        if (keywordSearchEnabled) {
            this.historyList = new ArrayList<SearchRecord>();
            historyStore = SearchHistoryDb.getInstance(getActivity());
            historyList = historyStore.queryByType(searchType);
        }

        showResultFragment();
        searchEditText.setHint(R.string.knowledge_search);

        return root;
    }

    private void bindListeners() {
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchEditText.setOnEditorActionListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (liveSearch) {
                    updateButtonState(s.toString());
                } else {
                    onKeywordClick(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });
        searchEditText.setOnClickListener(this);
    }

    private void bindViews(View root) {
        searchEditText = (EditText) root.findViewById(R.id.edit_keyword);
        searchButton = (Button) root.findViewById(R.id.btn_search);
        clearButton = (ImageView) root.findViewById(R.id.iv_clear);
    }

    private void showResultFragment() {
        this.resultFragment = new SearchHistoryFragment2();
        Bundle argumnets = getArguments();
        if (argumnets == null) {
            argumnets = new Bundle();
        }

        // The host's own arguments bundle, when present, is reused with searchType added. The
        // history fragment therefore sees the caller's arguments as well.
        argumnets.putInt("searchType", searchType);
        resultFragment.setArguments(argumnets);
        resultFragment.setListener(this);
        // commitAllowingStateLoss still commits if the activity has already saved its state; the
        // change may then be lost on restore.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_search, resultFragment).commitAllowingStateLoss();
    }

    /**
     * Example: "abc" sets the search label, shows the clear icon and sets searchMode; "" sets the
     * "取消" label, hides the icon and clears searchMode.
     */
    private void updateButtonState(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            searchButton.setText(getString(R.string.comment_serarch));
            clearButton.setVisibility(View.VISIBLE);
            if (!searchMode) {
                searchMode = true;
            }
        } else {
            searchButton.setText("取消");
            searchMode = false;
            clearButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_search) {
            // The keyword is trimmed here, so input of only spaces shows a toast instead of
            // searching.
            if (searchMode) {
                String keyword = searchEditText.getText().toString().trim();
                if (!keyword.equals("")) {
                    onKeywordClick(keyword);
                } else {
                    ToastUtils.showToast(getActivity(), R.string.message_topic_search);
                }
            } else {
                hideKeyboard(searchEditText);
                close();
            }
        } else if (id == R.id.iv_clear) {
            // Clearing the text already fires the watcher; clearSearch then refreshes the button
            // again and pops the activity back stack.
            searchEditText.setText("");
            clearSearch();
        } else if (id == R.id.edit_keyword) {
            if (!keywordSearchEnabled) {
                return;
            }
            clearSearch();
        }
    }

    private void clearSearch() {
        updateButtonState(searchEditText.getText().toString());
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Pops only the top entry, and only if the back stack holds one.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts the search, done and next IME actions, or an Enter key release. Returns true in
        // every case, so the editor event is always consumed.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT
                || (event != null
                && event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            hideKeyboard(searchEditText);
            String keyword = searchEditText.getText().toString();
            // Unlike the button path, the text is not trimmed here: " a" searches for " a".
            if (keyword != null && !keyword.equals("")) {
                onKeywordClick(keyword);
            }
        }
        return true;
    }

    @Override
    public void onKeywordClick(String keyword) {
        if (keywordSearchEnabled) {// 支持本地搜索记录
            recordHistory(keyword);
            // setText fires afterTextChanged. With liveSearch on, this sets searchMode and the
            // search label, which the label set below and searchMode = false then override.
            searchEditText.setText(keyword);
            searchEditText.setSelection(keyword.length());// 光标移到文本末尾
            hideKeyboard(searchEditText);
            searchButton.setText("取消");
        }
        searchMode = false;

        // openSearchWebPage closes this fragment before building the viewer.
        openSearchWebPage(keyword);// 打开app搜索
    }

    /**
     * A known keyword has its count incremented (for example 2 becomes 3) and its time refreshed,
     * then its row is updated. A new keyword starts at count 1, goes to the front of the list and
     * is inserted. Either way the history fragment is redrawn.
     */
    public void recordHistory(String newKeyword) {
        int index = indexOfKeyword(newKeyword, historyList);
        if (index > -1 && index < historyList.size()) {
            SearchRecord record = historyList.get(index);
            if (record != null) {
                record.setCount(record.getCount() + 1);
                record.setSearchTime(System.currentTimeMillis());
                historyStore.update(record);
            }

        } else {
            SearchRecord record = new SearchRecord();
            record.setCount(1);
            record.setSearchTime(System.currentTimeMillis());
            record.setKeyword(newKeyword);
            record.setType(searchType);
            historyList.add(0, record);
            historyStore.insert(record);
        }

        resultFragment.refreshViews();

    }

    /**
     * Exact, case-sensitive match. Returns the first matching index, or -1.
     */
    private static int indexOfKeyword(String keyword, List<SearchRecord> hisotries) {
        int i = 0;
        for (SearchRecord record : hisotries) {
            if (record.getKeyword().equals(keyword)) {
                return i;
            }
            i++;
        }

        return -1;
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void close() {
        hideKeyboard(searchEditText);
        super.onBackAction();
    }

    protected void openSearchWebPage(String keyword) {
        close();
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        // The keyword is URL-encoded into the sw query parameter of the search page on the
        // configured server.
        params.setUrl(String.format(ApiUrls.getServer() + "/msearch.jsp?sw=%s", NetworkUtils2.encodeUrl(keyword)));
        params.setTitle(getString(R.string.knowledge_search));

        // Without a listener, nothing is opened, yet this fragment has already been closed.
        if (fragmentListener != null) {
            WebAppViewerFragment f = WebAppFragmentFactory.createViewerFragment(params);
            fragmentListener.onFragmentAdded(f);
        }
    }
}
