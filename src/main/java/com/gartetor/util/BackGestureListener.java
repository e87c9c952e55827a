package com.gartetor.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Subclasses override the *Handled methods to consume a gesture. The deprecated onSwipe* hooks
 * still run just before them.
 */
public class BackGestureListener implements GestureDetector.OnGestureListener {

	public static final int SWIPE_MIN_OFFSET = -70;
	public static final int SWIPE_DISTANCE_THRESHOLD = 50;
	public static final int SWIPE_VELOCITY_THRESHOLD = 50;
	private Context context;

	public BackGestureListener(Context context) {
		super();
		this.context = context;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
			final float velocityY) {
		if (e1 != null && e2 != null) {
			// Each of the first three flags needs the move along its axis to exceed the move
			// across it. direction_Bottom only needs any upward movement.
			boolean direction_Right = e2.getX() - e1.getX() > Math.abs(e2.getY() - e1.getY());// 向右
			boolean direction_Left = e1.getX() - e2.getX() > Math.abs(e2.getY() - e1.getY());// 向左
			boolean direction_Top = e2.getY() - e1.getY() > Math.abs(e2.getX() - e1.getX());// 向下
			boolean direction_Bottom = e1.getY() - e2.getY() > 0;

			// The order of the tests decides priority: right, then left, then down. The down test
			// needs more than 100 px and checks velocityY. Any remaining fling that
			// moved upward at all ends in onSwipeUp.
			if (e2.getX() - e1.getX() > SWIPE_DISTANCE_THRESHOLD
					&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD && direction_Right) {
				onSwipeRight();
				return onSwipeRightHandled();
			} else if (e1.getX() - e2.getX() > SWIPE_DISTANCE_THRESHOLD
					&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD && direction_Left) {
				onSwipeLeft();
				return onSwipeLeftHandled();
			} else if (e2.getY() - e1.getY() > 100
					&& Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD && direction_Top) {
				onSwipeDown();
				return onSwipeDownHandled();
			} else if (direction_Bottom ) {
				onSwipeUp();
				return onSwipeUpHandled();
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public boolean onSwipeRightHandled() {
		return false;
	}
	@Deprecated
	public void onSwipeRight() {
		
	}
	
	public boolean onSwipeLeftHandled() {
		return false;
	}
	@Deprecated
	public void onSwipeLeft() {
		
	}
	
	public boolean onSwipeDownHandled() {
		return false;
	}
	@Deprecated
	public void onSwipeDown() {
		
	}
	
	public boolean onSwipeUpHandled() {
		return false;
	}
	@Deprecated
	public void onSwipeUp() {
		
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Routed through onSingleTapUpHandled so that subclasses can consume taps without
		// overriding the listener method.
		return onSingleTapUpHandled();
	}
	
	public boolean onSingleTapUpHandled() {
		return false;
	}
	
	public boolean onEdgeTapHandled() {
		return false;
	}

}
