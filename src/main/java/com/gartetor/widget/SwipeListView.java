/*
 * Slides one row at a time sideways. onInterceptTouchEvent resets the gesture on each down through
 * onDown, which picks the touched slideable row and closes the others. It then takes a mostly
 * sideways move from the children. onTouchEvent moves that row with the finger and on release
 * snaps it open or shut.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A PullToRefreshAndLoadListView whose rows (ViewSwipeListItem) slide to the left to show their
 * delete button, in MODE_SWIPE_DELETE. A row slid more than halfway opens, else it closes; only
 * one row is open at a time.
 */
public class SwipeListView extends PullToRefreshAndLoadListView {

	public static final int MODE_NONE = 0;
	public static final int MODE_SWIPE_DELETE = 1;

	private int swipeMode = MODE_NONE;
	private final int touchSlop;
	private float downX;
	private float downY;
	private float lastX;
	private ViewSwipeListItem touchedItem;
	private boolean swiping;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
		if (swipeMode == MODE_NONE) {
			closeOpenedItems();
		}
	}

	public void initSwipe() {
		setSwipeMode(MODE_SWIPE_DELETE);
	}

	public void setupPullRefresh() {
		setupPullToRefresh();
	}

	/** Slides every open row back. */
	public void closeOpenedItems() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ViewSwipeListItem && ((ViewSwipeListItem) child).isOpened()) {
				((ViewSwipeListItem) child).smoothSlideTo(0);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A sideways move past the slop is taken from the children. For example, dx 30 and dy 10
		// with a slop of 16 is taken, while dx 10 and dy 30 is not.
		if (swipeMode == MODE_SWIPE_DELETE && ev.getAction() == MotionEvent.ACTION_MOVE && touchedItem != null
				&& Math.abs(ev.getX() - downX) > touchSlop && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
			return true;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			onDown(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	private void onDown(MotionEvent ev) {
		downX = lastX = ev.getX();
		downY = ev.getY();
		swiping = false;
		touchedItem = null;
		if (swipeMode != MODE_SWIPE_DELETE) {
			return;
		}
		int position = pointToPosition((int) downX, (int) downY);
		// pointToPosition counts adapter positions, so subtracting the first visible position
		// gives the child index.
		View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
		if (child instanceof ViewSwipeListItem && ((ViewSwipeListItem) child).isSlideable()) {
			touchedItem = (ViewSwipeListItem) child;
		}
		// Closing every other open row keeps at most one row open.
		for (int i = 0; i < getChildCount(); i++) {
			View other = getChildAt(i);
			if (other != touchedItem && other instanceof ViewSwipeListItem && ((ViewSwipeListItem) other).isOpened()) {
				((ViewSwipeListItem) other).smoothSlideTo(0);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (swipeMode != MODE_SWIPE_DELETE || touchedItem == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (!swiping && Math.abs(ev.getX() - downX) > touchSlop
						&& Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
					swiping = true;
					// The cancel makes the list and its pull header drop the gesture once a swipe
					// begins.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (swiping) {
					// A finger moving left makes dx positive and raises scrollX, and slideBy
					// clamps the result to the row's range.
					touchedItem.slideBy((int) (lastX - ev.getX()));
					lastX = ev.getX();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (swiping) {
					swiping = false;
					int range = touchedItem.getSlideRange();
					// With a range of 120, a scrollX of 70 (above 60) opens the row to 120, while
					// 50 closes it.
					touchedItem.smoothSlideTo(touchedItem.getScrollX() > range / 2 ? range : 0);
					return true;
				}
				break;
		}
		// lastX follows every move, so the first swipe step measures from the latest point.
		lastX = ev.getX();
		return super.onTouchEvent(ev);
	}
}
