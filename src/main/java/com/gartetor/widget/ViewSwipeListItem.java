package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A list row whose content can slide to the left to show what lies beyond its right edge (a
 * delete button, for instance): the row is laid out wider than the list and SwipeListView scrolls
 * it. setSlideable(false) keeps a row from sliding.
 */
public class ViewSwipeListItem extends LinearLayout {

	private final Scroller scroller;
	private boolean slideable = true;

	public ViewSwipeListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	public void setSlideable(boolean slideable) {
		this.slideable = slideable;
		if (!slideable) {
			scrollTo(0, 0);
		}
	}

	boolean isSlideable() {
		return slideable;
	}

	/** How far the row can slide: the width of its content beyond its own right edge. */
	int getSlideRange() {
		int right = 0;
		for (int i = 0; i < getChildCount(); i++) {
			right = Math.max(right, getChildAt(i).getRight());
		}
		return Math.max(0, right - getWidth());
	}

	void slideBy(int dx) {
		int x = Math.max(0, Math.min(getSlideRange(), getScrollX() + dx));
		scrollTo(x, 0);
	}

	boolean isOpened() {
		return getScrollX() > 0;
	}

	void smoothSlideTo(int x) {
		scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
