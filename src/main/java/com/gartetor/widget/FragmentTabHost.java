package com.gartetor.widget;

import android.content.Context;

/**
 * The tab host of the main screens, whose tabs are fragments. A tab's fragment implements one of
 * the listeners below to hear from the screen that switches the tabs when its tab is selected,
 * selected again, left, shown or hidden.
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

	public interface OnTabClickListener {
		void onTabSelected();

		void onTabReselected();
	}

	public interface OnTabVisibilityListener {
		void onTabShown();

		void onTabHidden();
	}

	public interface TabListener {
		void onTabSelected();

		void onTabUnselected();
	}

	public interface TabSelectListener {
		void onTabReselected();

		void onTabUnselected();
	}

	public interface TabStateListener {
		void onTabSelected();

		void onTabUnselected();
	}

	public FragmentTabHost(Context context) {
		super(context);
	}
}
