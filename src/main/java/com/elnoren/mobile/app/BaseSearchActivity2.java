package com.elnoren.mobile.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.search.SearchPanel;
import com.elnoren.mobile.search.SearchRecord;
import com.elnoren.mobile.search.SearchStateListener;
import com.elnoren.mobile.search.history.SearchHistoryManager;

/**
 * Base of the search screens whose results are shown by a SearchPanel fragment: a search field
 * with a cancel button above the panel. Subclasses set searchType (the history category) and the
 * options before super.onCreate, and create the panel; the options and the screen's extras are
 * the panel's arguments.
 */
public abstract class BaseSearchActivity2 extends BaseActivity2 implements SearchStateListener {

    protected int searchType;
    protected EditText searchEditText;

    private boolean searchMode;
    private boolean shareMode;
    private boolean localSearch;
    private boolean searchEnabled = true;
    private boolean searchHistoryEnabled;
    private boolean searchBarEnabled = true;
    private SearchPanel searchPanel;
    private SearchHistoryManager historyManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        searchEditText = new EditText(this);
        searchEditText.setSingleLine();
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setEnabled(searchEnabled);
        bar.addView(searchEditText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button cancelButton = new Button(this);
        cancelButton.setText("取消");
        bar.addView(cancelButton);
        bar.setVisibility(searchBarEnabled ? View.VISIBLE : View.GONE);
        root.addView(bar);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fl_container);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        if (searchHistoryEnabled) {
            historyManager = new SearchHistoryManager(this, searchType);
        }

        searchPanel = createSearchPanel();
        Fragment fragment = (Fragment) searchPanel;
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        args.putInt("searchType", searchType);
        args.putBoolean("searchMode", searchMode);
        args.putBoolean("shareMode", shareMode);
        args.putBoolean("localSearch", localSearch);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
        searchPanel.setListener(this);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                finish();
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A local search filters while typing; an empty field shows the panel's start
                // state again.
                if (s.length() == 0) {
                    searchPanel.reset();
                } else if (localSearch) {
                    searchPanel.search(s.toString().trim());
                }
            }
        });
    }

    /**
     * The panel that shows the results; it must be a Fragment.
     */
    protected SearchPanel createSearchPanel() {
        return createSearchFragment();
    }

    protected SearchPanel createSearchFragment() {
        return null;
    }

    protected void performSearch() {
        String keyword = searchEditText.getText().toString().trim();
        if (keyword.length() == 0) {
            return;
        }
        hideSoftInput();
        if (historyManager != null) {
            SearchRecord record = new SearchRecord();
            record.setKeyword(keyword);
            record.setSearchTime(System.currentTimeMillis());
            if (historyManager.hasKeyword(keyword)) {
                historyManager.update(record);
            } else {
                historyManager.add(record);
            }
        }
        searchPanel.search(keyword);
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public void setShareMode(boolean shareMode) {
        this.shareMode = shareMode;
    }

    public void setLocalSearch(boolean localSearch) {
        this.localSearch = localSearch;
    }

    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    public void setSearchHistoryEnabled(boolean searchHistoryEnabled) {
        this.searchHistoryEnabled = searchHistoryEnabled;
    }

    public void setSearchBarEnabled(boolean searchBarEnabled) {
        this.searchBarEnabled = searchBarEnabled;
    }

    @Override
    public void onStateChanged(int newState) {
    }

    @Override
    public void onReset() {
        if (searchEditText.length() > 0) {
            searchEditText.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        if (searchPanel != null && searchPanel.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
