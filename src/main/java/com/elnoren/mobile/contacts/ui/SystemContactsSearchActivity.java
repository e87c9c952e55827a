/*
 * Runs a local search over system contacts. It sets local search and searchType 4 before
 * super.onCreate and supplies SystemContactsFragment as the search panel.
 */
package com.elnoren.mobile.contacts.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseSearchActivity2;
import com.elnoren.mobile.search.SearchPanel;

//系统通讯录搜索
public class SystemContactsSearchActivity extends BaseSearchActivity2 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setLocalSearch(true);		
		searchType = 4;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected SearchPanel createSearchFragment() {
		return new SystemContactsFragment();
	}

}
