/*
 * Opens a search over notice readers with a NoticeReadersFragment as the search panel. It chooses
 * searchType 16 when the intent's "read" extra is true and 17 otherwise.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseSearchActivity2;
import com.elnoren.mobile.search.SearchPanel;

/**
 * 搜索通知已阅读未阅读人员
 *
 */
public class NoticeReadersSearchActivity extends BaseSearchActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Both settings are made before super.onCreate, so they are already in place while the
        // base class's onCreate runs.
        setSearchEnabled(true);
        if (getIntent().getBooleanExtra("read", false)) {
            searchType = 16;
        } else {
            searchType = 17;
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected SearchPanel createSearchPanel() {
        return new NoticeReadersFragment();
    }
}
