/*
 * A search screen that sets search type 5 and share mode before the base activity's onCreate runs,
 * and supplies a ShareNoteFragment as its search panel.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseSearchActivity2;
import com.elnoren.mobile.search.SearchPanel;

/**
 * 共享笔记资源搜索界面
 */
public class ShareNoteSearchActivity extends BaseSearchActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        searchType = 5;
        setShareMode(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected SearchPanel createSearchPanel() {
        return new ShareNoteFragment();
    }
}
