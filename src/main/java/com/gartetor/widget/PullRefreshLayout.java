package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout whose content refreshes when it is pulled down; the screen that shows it is the
 * OnPullRefreshListener.
 */
public class PullRefreshLayout extends FrameLayout {

	public interface OnPullRefreshListener {
		void onPullRefresh();
	}

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
