/*
 * A search screen of type 13 whose search panel is a NoteBookSelectorFragment. It finishes when
 * started without extras.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseSearchActivity2;
import com.elnoren.mobile.search.SearchPanel;

public class NoteBookSelectorSearchActivity extends  BaseSearchActivity2 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both settings are assigned before super.onCreate, so they are in place while the base
		// class's onCreate runs.
		searchType = 13;
		setSearchBarEnabled(true);
		super.onCreate(savedInstanceState);
		Bundle args = getIntent().getExtras();
		if(args==null){
			finish();
		}
	}
	
	@Override
	protected SearchPanel createSearchPanel() {
		return new NoteBookSelectorFragment();
	}

}
