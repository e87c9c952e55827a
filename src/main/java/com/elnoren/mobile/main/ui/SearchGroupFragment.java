/*
 * Adds a single-line keyword field above the inherited result list and drives the inherited
 * search() from it. onCreateView places the ListFragment's own view below the field.
 * onActivityCreated first lets the parent build the adapter, then searches for the "key" argument,
 * and only then attaches the watcher. Every text change searches again, and search() cancels the
 * search before it.
 */
package com.elnoren.mobile.main.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The search of the user's subscribed data (MySubDataSearchActivity): a keyword field above the
 * results of MineSearchFragment. The field starts with the argument "key" and searches as it
 * changes.
 */
public class SearchGroupFragment extends MineSearchFragment {

    private EditText keywordEdit;

    public static SearchGroupFragment newInstance(Bundle args) {
        SearchGroupFragment fragment = new SearchGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        keywordEdit = new EditText(getActivity());
        keywordEdit.setSingleLine();
        keywordEdit.setHint("搜索");
        root.addView(keywordEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The ListFragment's own view, with its list and empty text, is reused as the lower part
        // of the screen.
        View list = super.onCreateView(inflater, root, savedInstanceState);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Must come first, because the parent's onActivityCreated creates the adapter and opener
        // that search and taps rely on.
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        String key = args != null ? args.getString("key") : null;
        if (key != null) {
            // Set before the watcher is attached, so filling in the argument does not trigger a
            // second search.
            keywordEdit.setText(key);
            search(key.trim());
        }
        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Leading and trailing spaces are dropped before matching, so " math " searches
                // for "math".
                search(s.toString().trim());
            }
        });
    }
}
