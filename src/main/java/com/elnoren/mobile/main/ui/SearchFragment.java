/*
 * Search screen that swaps two child fragments in one container: a history list of past keywords
 * for the current search type, and a resource result list. Every text change drives the result
 * fragment, and empty text brings the history back. Keywords are recorded both in SearchHistoryDb
 * and in the in-memory historyList, which recordSearch keeps in step. Once a result fragment
 * exists, back handling goes to it.
 */
package com.elnoren.mobile.main.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceResultFragment;
import com.elnoren.mobile.search.SearchRecord;
import com.elnoren.mobile.search.history.SearchHistoryDb;
import com.elnoren.mobile.search.history2.SearchHistoryFragment2;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener,
        ResourceResultFragment.ResourceResultListener, SearchHistoryFragment2.OnHistoryClickListener {

    protected EditText searchEdit;
    protected ImageView clearButton;

    private Button backButton;
    private View titleBar;

    private SearchHistoryDb historyStore;
    private SearchHistoryFragment2 suggestionFragment;
    private ResourceResultFragment resultFragment;
    private List<SearchRecord> historyList;
    /**
     * Used to query and record history and passed to the history fragment.
     */
    private int searchType = 14;

    public static SearchFragment newInstance(Bundle args) {
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The TextWatcher is attached in initViews before the keyword from the arguments is set,
        // so that setText fires it and starts a search at once.
        View root = inflater.inflate(R.layout.fragment_search, null);
        initViews(root);

        showSuggestions();

        Bundle args = getArguments();
        if (args != null) {
            String keyword = (String) args.get("key");
            searchEdit.setText(keyword);
            searchEdit.setSelection(searchEdit.length());
        }

        return root;
    }

    /**
     * The history state and fragment are created only once; later calls only reattach the fragment
     * when it is not added. The arguments Bundle is reused, not copied, so searchType is also
     * written into this fragment's own arguments, which later reach
     * ResourceResultFragment.newInstance.
     */
    private void showSuggestions() {
        if (suggestionFragment == null) {
            historyList = new ArrayList<>();
            historyStore = SearchHistoryDb.getInstance(getActivity());
            List<SearchRecord> records = historyStore.queryByType(searchType);
            if (records != null) {
                historyList.addAll(records);
            }

            suggestionFragment = new SearchHistoryFragment2();
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putInt("searchType", searchType);
            suggestionFragment.setArguments(args);
            suggestionFragment.setListener(this);
        }

        // replace swaps out whatever the container holds, such as the result fragment.
        // commitAllowingStateLoss lets the commit run even after the state was saved, and the
        // change may then be lost on restore.
        if (!suggestionFragment.isAdded()) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_search, suggestionFragment).commitAllowingStateLoss();
        }

    }

    private void initViews(View root) {
        titleBar = root.findViewById(R.id.titleBar);
        titleBar.setVisibility(View.GONE);

        backButton = (Button) root.findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);

        searchEdit = (EditText) root.findViewById(R.id.edit_keyword);
        searchEdit.setHint(R.string.knowledge_search);
        searchEdit.setOnEditorActionListener(this);
        // Runs on every change, including programmatic setText calls, so the results refresh while
        // typing, using the trimmed text.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchWithKeyword(s.toString().trim());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // isBlank also hides the clear button for text made only of spaces.
                if (StringUtils3.isBlank(s.toString())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        clearButton = (ImageView) root.findViewById(R.id.iv_clear);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            hideKeyboard(searchEdit);
            goBack();
        }
    }

    /**
     * Always returns true, so every editor action is consumed. Only non-empty text is recorded,
     * and this text is not trimmed, unlike the text the watcher searches with.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT
                || (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            hideKeyboard(searchEdit);
            String keyword = searchEdit.getText().toString();
            if (!StringUtils3.isEmpty(keyword)) {
                onKeywordClick(keyword);
            }
        }
        return true;
    }

    @Override
    public void onKeywordClick(String keyword) {
        recordSearch(keyword);
        searchEdit.setText(keyword);
        searchEdit.setSelection(keyword.length());
        hideKeyboard(searchEdit);
    }

    /**
     * Matches by exact keyword. An existing record gets count + 1 and a new time and is updated in
     * place. A new one is put first with count 1 and inserted. E.g. searching "java" twice inserts
     * it with count 1, then finds it at index 0 and sets count 2. Needs showSuggestions to have
     * run first so historyList, historyStore and suggestionFragment are set, which onCreateView
     * ensures.
     */
    public void recordSearch(String keyword) {
        int pos = indexOfKeyword(keyword, historyList);
        if (pos > -1 && pos < historyList.size()) {
            SearchRecord record = historyList.get(pos);
            if (record != null) {
                record.setCount(record.getCount() + 1);
                record.setSearchTime(System.currentTimeMillis());
                historyStore.update(record);
            }
        } else {
            SearchRecord newRecord = new SearchRecord();
            newRecord.setCount(1);
            newRecord.setSearchTime(System.currentTimeMillis());
            newRecord.setKeyword(keyword);
            newRecord.setType(searchType);
            historyList.add(0, newRecord);
            historyStore.insert(newRecord);
        }

        suggestionFragment.refreshViews();
    }

    /**
     * Returns the index of the first match, or -1 when none matches.
     */
    private static int indexOfKeyword(String keyword, List<SearchRecord> records) {
        int i = 0;
        for (SearchRecord obj : records) {
            if (obj.getKeyword().equals(keyword)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public boolean onBackPressed() {
        if (resultFragment != null) {
            return resultFragment.onBackPressed();
        }
        return super.onBackPressed();
    }

    @Override
    public void goBack() {
        // The keyboard is hidden before either branch, so it is closed whether the result fragment
        // or the base class takes the back step.
        hideKeyboard(searchEdit);
        if (resultFragment != null) {
            resultFragment.handleBack();
        } else {
            super.goBack();
        }
    }

    /**
     * Creates the result fragment lazily with this fragment's arguments and shows it. Both
     * branches set the keyword and refresh. With empty text, showSuggestions then replaces the
     * results, so clearing the field shows the history again.
     */
    protected void searchWithKeyword(String keyword) {
        if (resultFragment == null) {
            resultFragment = ResourceResultFragment.newInstance(getArguments());
            resultFragment.setResultListener(this);

        }
        if (!resultFragment.isAdded()) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_search, resultFragment).commitAllowingStateLoss();
        }
        if (StringUtils3.isEmpty(keyword)) {
            resultFragment.setKeyword(keyword);
            resultFragment.refresh();
            showSuggestions();
        } else {
            resultFragment.setKeyword(keyword);
            resultFragment.refresh();
        }
    }

    @Override
    public void onKeywordSubmitted(String keyword) {
        recordSearch(keyword);
    }

}
