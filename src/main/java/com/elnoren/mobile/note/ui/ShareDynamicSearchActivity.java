/*
 * Search screen for shared dynamics: sets search type 21 and search mode before super.onCreate, so
 * the base class sees them during creation, and supplies ShareDynamicSearchFragment as its panel.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseSearchActivity2;
import com.elnoren.mobile.search.SearchPanel;

/**
 * 搜索页面
 */
public class ShareDynamicSearchActivity extends BaseSearchActivity2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        searchType = 21;
        setSearchMode(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected SearchPanel createSearchPanel() {
        return new ShareDynamicSearchFragment();
    }
}
