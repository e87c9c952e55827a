/*
 * Note search screen: sets search type 5 and search mode before super.onCreate, so the base class
 * sees them during creation, and supplies NoteSearchFragment as its panel.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseSearchActivity2;
import com.elnoren.mobile.search.SearchPanel;

/**
 * 笔记搜索页面
 */
public class NoteSearchActivity extends BaseSearchActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        searchType = 5;
        setSearchMode(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected SearchPanel createSearchPanel() {
        return new NoteSearchFragment();
    }
}
