/*
 * Opens a local search over person group members. It sets local search and searchType 4 before
 * super.onCreate so they are in place when the inherited setup runs, and supplies
 * PersonGroupMemberSearchFragment as the panel.
 */
package com.elnoren.mobile.contacts.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseSearchActivity2;
import com.elnoren.mobile.search.SearchPanel;

/**搜索分组成员
 *
 */
public class SearchPersonGroupMemberActivity extends BaseSearchActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLocalSearch(true);
        searchType = 4;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected SearchPanel createSearchFragment() {
        return new PersonGroupMemberSearchFragment();
    }
}
