/*
 * Wraps a search panel inside a given root view: a keyword field, an action button and a history
 * list, shown and hidden through setExpanded. The button, the keyboard's done, go and search
 * actions, and taps on history entries all lead into submit, which notifies the SearchListener and
 * then moves the trimmed keyword to the newest end of the history. The back key instead reports
 * onCancel and leaves the listener to collapse the box. The panel starts hidden, so callers must
 * call setExpanded(true) to show it.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.StringUtil;
import com.elnoren.core.util.ViewUtils;

import java.util.List;

public class SearchBox {
    public interface SearchListener {
        void onSubmit(SearchBox searchBox, String keyword);

        void onCancel(SearchBox searchBox);
    }

    private Context context;
    private View root;
    private TextView keywordView;
    private Button actionButton;
    private ListView historyList;
    private SearchListener listener;
    private ArrayAdapter<String> historyAdapter;
    private InputMethodManager inputMethodManager;

    /**
     * The root must contain views whose ids resolve to keyword, action and histroy. One
     * SearchInputHandler instance serves all three input paths.
     */
    SearchBox(View root, List<String> history) {
        this.context = root.getContext();
        this.root = root;

        bindViews();

        SearchInputHandler handler = new SearchInputHandler();
        actionButton.setOnClickListener(handler);
        keywordView.setOnEditorActionListener(handler);
        keywordView.setOnKeyListener(handler);

        historyAdapter = new SearchHistoryAdapter(root.getContext(), ResourceUtil.getResourceId(context, "id", "text"), history);
        historyList.setAdapter(historyAdapter);
        // A tapped entry is copied into the field before submitting, so the field shows what was
        // searched. getItemAtPosition goes through the adapter's reversed getItem, so it returns
        // the entry as displayed.
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                String keyword = (String) historyList.getItemAtPosition(position);
                keywordView.setText(keyword);
                submit(keyword);
            }
        });

        root.setVisibility(View.GONE);
        inputMethodManager = (InputMethodManager) root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    void setExpanded(boolean expand) {
        if (!expand) {
            keywordView.clearFocus();
            root.setVisibility(View.GONE);
            inputMethodManager.hideSoftInputFromWindow(keywordView.getWindowToken(), 0);
        } else {
            // The root is made visible before requestFocus because a view that is GONE cannot take
            // focus. The keyboard is then shown for the focused field.
            root.setVisibility(View.VISIBLE);
            keywordView.requestFocus();
            inputMethodManager.showSoftInput(keywordView, 0);
        }
    }

    public boolean isShowing() {
        return root.getVisibility() == View.VISIBLE;
    }

    private void bindViews() {
        keywordView = (TextView) ViewUtils.findView(this.root, ResourceUtil.getResourceId(context, "id", "keyword"));
        actionButton = (Button) ViewUtils.findView(this.root, ResourceUtil.getResourceId(context, "id", "action"));
        historyList = (ListView) ViewUtils.findView(this.root, ResourceUtil.getResourceId(context, "id", "histroy"));
    }

    /**
     * The listener receives the keyword as typed, while the history stores the trimmed form, so
     * "cat " and "cat" share one history entry.
     */
    private void submit(String keyword) {
        if (listener != null) {
            listener.onSubmit(this, keyword);
        }
        saveHistory(keyword.trim());
    }

    /**
     * Removing before adding moves a repeated keyword to the end instead of duplicating it. With
     * history a, b, saving a gives b, a, which the adapter displays as a, b.
     */
    private void saveHistory(String keyword) {
        historyAdapter.remove(keyword);
        historyAdapter.add(keyword);
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    final class SearchInputHandler implements View.OnClickListener, TextView.OnEditorActionListener, View.OnKeyListener {

        public void onClick(View v) {
            String keyword = keywordView.getText().toString();
            if (!StringUtil.isEmpty(keyword)) {
                submit(keyword);
            }
        }

        /**
         * Only the done, go and search actions submit and report the event as handled. Any other
         * action returns false, so the field's default handling still runs.
         */
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO ||
                    actionId == EditorInfo.IME_ACTION_SEARCH) {
                onClick(v);
                handled = true;
            }
            return handled;
        }

        /**
         * Back is consumed on any key action, down or up, but the listener's onCancel runs only on
         * the up event; hiding the box is left to the listener.
         */
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (listener != null && event.getAction() == KeyEvent.ACTION_UP) {
                    listener.onCancel(SearchBox.this);
                }
                return true;
            }
            return false;
        }
    }

    // Shows the history newest first
    class SearchHistoryAdapter extends ArrayAdapter {
        public SearchHistoryAdapter(Context context, int textViewResourceId, List<String> objects) {

            super(context, ResourceUtil.getResourceId(context, "layout", "cloud_search_history"), textViewResourceId, objects);
        }

        public Object getItem(int position) {
            return getHistoryItem(position);
        }

        /**
         * Maps a display position onto the backing list counting from its end. With three entries,
         * position 0 reads index 2, the newest.
         */
        public String getHistoryItem(int position) {
            return (String) super.getItem(getCount() - 1 - position);
        }
    }
}
