/*
 * Base class for a list screen used as a search panel. It inflates the shared list layout, finds
 * its title bar, list, loading, reload and no-data views, and enables pull-to-refresh. If a
 * listener is set before onActivityCreated, the title bar is hidden and counts go to that
 * listener. Otherwise the title bar's right button shows the count. search only stores the keyword
 * for subclasses.
 */
package com.elnoren.mobile.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.core.util.ViewUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.HostedFragment;
import com.elnoren.mobile.chat.widget.TitleBarView;
import com.elnoren.mobile.contacts.widget.NoDataTipView;
import com.elnoren.mobile.search.SearchPanel;
import com.elnoren.mobile.search.SearchStateListener;
import com.elnoren.mobile.search.widget.SearchBar;
import com.gartetor.widget.SwipeListView;

public class SearchListFragment extends HostedFragment implements SearchPanel {
	protected TitleBarView titleBar;
	protected SwipeListView listView;
	protected View loadingView;
	protected View reloadView;
	protected NoDataTipView noDataTipView;
	protected SearchBar searchBar;
	protected FragmentActivity activity;
	protected String keyword;
	protected SearchStateListener searchListener;

	protected void initViews(View view) {
		titleBar = (TitleBarView) ViewUtils.findView(view, R.id.viewTitleBar);
		listView = (SwipeListView) ViewUtils.findView(view, R.id.listView);
		loadingView = ViewUtils.findView(view, R.id.viewLoading);
		reloadView = ViewUtils.findView(view, R.id.viewReload);
		noDataTipView = (NoDataTipView) ViewUtils.findView(view, R.id.vg_no_list_tip);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(getLayoutId(), null);
		initViews(root);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		noDataTipView.hideArrow();
		noDataTipView.setTipText("没有数据");
		titleBar.leftButton.setVisibility(View.VISIBLE);
		titleBar.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Pull-to-refresh only; no load-more is set up here.
		listView.setupPullRefresh();
		// setListener has to be called before this point for the title bar to be hidden.
		if (searchListener != null) {
			titleBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs activity from onAttach and listView from initViews; the bar becomes a list header.
	 */
	protected void addSearchBar() {
		searchBar = (SearchBar) LayoutInflater.from(activity).inflate(
				R.layout.search_bar_normal, null);
		listView.addHeaderView(searchBar);
	}

	@Override
	public void search(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public void setListener(SearchStateListener l) {
		searchListener = l;
	}
	
	@Override
	public void reset() {
		
	}

	/**
	 * Uses the same layout as BaseDataListFragment by default; an override must keep the ids that
	 * initViews looks up.
	 */
	protected int getLayoutId() {
		return R.layout.fragment_data_list_loader;
	}
	
	/**
	 * With a listener, the count goes to it. Standalone, a count of 0 leaves the done button
	 * showing plain text, gray and not clickable; a count of 3 shows the done text followed by
	 * (3), in blue and clickable.
	 */
	public void updateDoneButton(int size) {
    	if (searchListener != null) {
    		searchListener.onStateChanged(size);
    	} else {
    		if (size == 0) {
        		titleBar.rightButton.setText(getString(R.string.comment_done));
        		titleBar.rightButton.setClickable(false);
        		titleBar.rightButton.setTextColor(getResources().getColor(R.color.normal_gray));
        	} else {
        		String hint = getString(R.string.comment_done) + "(" + size + ")"; 
        		titleBar.rightButton.setText(hint);
        		titleBar.rightButton.setClickable(true);
        		titleBar.rightButton.setTextColor(getResources().getColor(R.color.normal_blue));
        	}
    	}
	}

}
