/*
 * Activity base that adds a search toggle: the first click on the search button inflates the
 * search bar from its ViewStub and builds a SearchBox with the injected history, and each click
 * then flips the bar between expanded and collapsed. Subclasses supply onSubmit, and cancel
 * collapses the bar.
 */
package com.elnoren.bookshelf;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;

import com.elnoren.core.LegacyActivity;
import com.elnoren.core.ResourceUtil;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.List;

public abstract class BookShelfSearchBase extends LegacyActivity implements SearchBox.SearchListener {

	private SearchBox searchBar;
	private ImageButton searchButton;
	@Inject @Named("cloudSearchHistory") private List historyList;
	
	protected void setupSearchButton() {
		searchButton = (ImageButton) view(ResourceUtil.getResourceId(this, "id", "search"));
		searchButton.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// A ViewStub inflates only once, so the bar is built on the first click and reused
				// afterwards.
				if (searchBar == null) {
					ViewStub stub = (ViewStub) view(ResourceUtil.getResourceId(BookShelfSearchBase.this, "id", "bookshelf_search_bar_stub"));
					View searchBarLayout = stub.inflate();
					searchBar = new SearchBox(searchBarLayout, historyList);
					searchBar.setListener(BookShelfSearchBase.this);
				}
				searchBar.setExpanded(!searchBar.isShowing());					
			}
		});
	}
	
	@Override
	public abstract void onSubmit(SearchBox searchBar, String query);

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onCancel(SearchBox searchBar) {
		searchBar.setExpanded(false);
	}
}
