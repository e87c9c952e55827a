package com.gartetor.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout around a screen's content that lets the user drag the content away from an edge to
 * go back: a drag released past a third of the width (or flung) slides the content out and then
 * calls the OnSwipeBackListener; a shorter one slides it back. An OnGestureCallback can forbid
 * the drag, and SwipeListeners hear of its progress.
 */
public class SwipeBackLayout extends FrameLayout {

	public interface OnSwipeBackListener {
		void onSwipeBack();
	}

	public interface OnGestureCallback {
		boolean canSwipe();
	}

	public interface SwipeListener {
		/** A drag began at the given edge (ViewDragHelper.EDGE_*). */
		void onEdgeTouch(int edge);

		/** How far the content is dragged, from 0 to 1. */
		void onSwipeProgress(float fraction);

		/** The drag state changed (ViewDragHelper.STATE_*). */
		void onStateChanged(int state);
	}

	private ViewDragHelper dragHelper;
	private View contentView;
	private int edgeOrientation = ViewDragHelper.EDGE_LEFT;
	private boolean enableGesture = true;
	private boolean swipedBack;
	private OnSwipeBackListener onSwipeBackListener;
	private OnGestureCallback onGestureCallback;
	private final List<SwipeListener> swipeListeners = new ArrayList<SwipeListener>();

	public SwipeBackLayout(Context context) {
		super(context);
	}

	/** Sets up the dragging; call it before the content is attached. */
	public void init() {
		dragHelper = ViewDragHelper.create(this, new DragCallback());
		dragHelper.setEdgeTrackingEnabled(edgeOrientation);
	}

	/** The edge (ViewDragHelper.EDGE_LEFT, EDGE_RIGHT, ...) that a drag starts from. */
	public void setEdgeOrientation(int edgeOrientation) {
		this.edgeOrientation = edgeOrientation;
		if (dragHelper != null) {
			dragHelper.setEdgeTrackingEnabled(edgeOrientation);
		}
	}

	public void setEnableGesture(boolean enableGesture) {
		this.enableGesture = enableGesture;
	}

	public void setOnSwipeBackListener(OnSwipeBackListener onSwipeBackListener) {
		this.onSwipeBackListener = onSwipeBackListener;
	}

	public void setOnGestureCallback(OnGestureCallback onGestureCallback) {
		this.onGestureCallback = onGestureCallback;
	}

	public void addSwipeListener(SwipeListener listener) {
		swipeListeners.add(listener);
	}

	/** Puts content into this layout and returns the layout, to be set as the screen's content. */
	public View attachContent(View content) {
		contentView = content;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return this;
	}

	public View wrapView(View view) {
		return attachContent(view);
	}

	private boolean canDrag() {
		return enableGesture && dragHelper != null && contentView != null
				&& (onGestureCallback == null || onGestureCallback.canSwipe());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canDrag()) {
			return super.onInterceptTouchEvent(ev);
		}
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canDrag()) {
			return super.onTouchEvent(event);
		}
		dragHelper.processTouchEvent(event);
		return true;
	}

	@Override
	public void computeScroll() {
		if (dragHelper != null && dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		} else if (swipedBack) {
			swipedBack = false;
			if (onSwipeBackListener != null) {
				onSwipeBackListener.onSwipeBack();
			}
		}
	}

	private class DragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return false;
		}

		@Override
		public void onEdgeDragStarted(int edgeFlags, int pointerId) {
			for (SwipeListener listener : swipeListeners) {
				listener.onEdgeTouch(edgeFlags);
			}
			dragHelper.captureChildView(contentView, pointerId);
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return getWidth();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			if ((edgeOrientation & ViewDragHelper.EDGE_RIGHT) != 0) {
				return Math.max(Math.min(left, 0), -getWidth());
			}
			return Math.min(Math.max(left, 0), getWidth());
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			float fraction = Math.abs(left) / (float) getWidth();
			for (SwipeListener listener : swipeListeners) {
				listener.onSwipeProgress(fraction);
			}
		}

		@Override
		public void onViewDragStateChanged(int state) {
			for (SwipeListener listener : swipeListeners) {
				listener.onStateChanged(state);
			}
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			int width = getWidth();
			int left = releasedChild.getLeft();
			boolean fromRight = (edgeOrientation & ViewDragHelper.EDGE_RIGHT) != 0;
			boolean back = fromRight
					? (-xvel > dragHelper.getMinVelocity() || -left > width / 3)
					: (xvel > dragHelper.getMinVelocity() || left > width / 3);
			swipedBack = back;
			dragHelper.settleCapturedViewAt(back ? (fromRight ? -width : width) : 0, releasedChild.getTop());
			invalidate();
		}
	}
}
