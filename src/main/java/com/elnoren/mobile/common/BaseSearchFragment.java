/*
 * Base class for a search result panel. It stores the keyword passed to search, keeps the listener
 * given to setListener, and lets subclasses report a count to that listener through notifyCount.
 */
package com.elnoren.mobile.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.search.SearchPanel;
import com.elnoren.mobile.search.SearchStateListener;

public class BaseSearchFragment extends BaseFragment implements SearchPanel {
	protected SearchStateListener searchListener;
	protected boolean choiceMode = false;
	protected String keyword;
	protected FragmentActivity activity;
	protected boolean searchMode = false;
	public BaseSearchFragment() {
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle args = getArguments();
		this.activity = getActivity();
		if (args != null) {
			// Choice mode comes from the boolean argument under the key choiceModel; without
			// arguments it stays false.
			choiceMode = args.getBoolean("choiceModel");
		}
	}
	
	@Override
	public void search(String keyword) {
		// Only records the keyword; running the search is left to subclasses.
		this.keyword = keyword;
	}
	
	public void setSearchMode(boolean searchMode) {
	    this.searchMode = searchMode;
	}

	@Override
	public void reset() {
		
	}
	
	@Override
	public void setListener(SearchStateListener l) {
		searchListener = l;
	}
	
	/**
	 * Does nothing until a listener has been set.
	 */
	protected void notifyCount(int count) {
		if (searchListener != null) {
			searchListener.onStateChanged(count);
		}
	}
}
