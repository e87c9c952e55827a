/*
 * Conversation search screen that uses ConversationListFragment as its search panel. Search
 * history is turned on and searchType is set to 6 before super.onCreate runs.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseSearchActivity2;
import com.elnoren.mobile.search.SearchPanel;

public class ConversationSearchActivity extends BaseSearchActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSearchHistoryEnabled(true);
        this.searchType = 6;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected SearchPanel createSearchPanel() {
        return new ConversationListFragment();
    }
}
