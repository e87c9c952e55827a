/*
 * Resource search screen that sets searchType 26 and shows results in a single
 * SearchResultFragment. The fragment is created lazily with the current trimmed keyword and reused
 * afterwards, and later searches are passed to that same instance.
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.app.BaseSearchActivity;

public class ResSubjectSearchActivity extends BaseSearchActivity {
    private SearchResultFragment searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        searchType = 26;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createResultFragment() {
        // Only the first call creates the fragment; later calls return the same instance without
        // reading the search box again.
        if (searchFragment == null) {
            Bundle args = new Bundle();
            args.putString("keyword", searchEditText.getText().toString().trim());
            searchFragment = SearchResultFragment.newInstance(args);
        }
        return searchFragment;
    }

    @Override
    protected void onSearch(String keyword) {
        // A search made before the fragment exists, or while it is finishing, is dropped.
        if (searchFragment == null || searchFragment.isFinishing()) return;
        searchFragment.search(keyword);
    }
}
