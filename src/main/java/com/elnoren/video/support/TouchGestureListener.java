/*
 * Calls the subclass's onTouched on every press, scroll and fling the GestureDetector delivers,
 * without consuming any of them.
 */
package com.elnoren.video.support;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener that reports any touch (a press, scroll or fling) through onTouched.
 */
public abstract class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
	protected Context context;

	public TouchGestureListener(Context context) {
		this.context = context;
	}

	public abstract void onTouched();

	@Override
	public boolean onDown(MotionEvent e) {
		onTouched();
		// Each handler returns false, so the detector reports the event as not consumed and the
		// caller's own touch handling still applies.
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		onTouched();
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		onTouched();
		return false;
	}
}
