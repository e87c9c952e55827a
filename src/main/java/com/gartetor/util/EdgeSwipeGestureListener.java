/*
 * Sends single taps either to the base class's tap handling or to onEdgeTapHandled. The choice
 * depends on where the tap lands compared with a region at the top-left of the screen, which is
 * worked out from the screen size on every tap.
 */
package com.gartetor.util;

import android.content.Context;
import android.view.MotionEvent;

public class EdgeSwipeGestureListener extends BackGestureListener {

	public static final int DEFAULT_REGION_LIMIT = 100;
	public static final int REGION_INSIDE = 0;
	public static final int REGION_OUTSIDE = 1;
	private Context context;

	public EdgeSwipeGestureListener(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void onSwipeRight() {
		super.onSwipeRight();
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (isOutsideTapRegion(e.getX(), e.getY())) {
			return onEdgeTapHandled();
		} else  {
			return super.onSingleTapUp(e);
		}
	}
	
	private boolean isOutsideTapRegion(float x, float y) {
		int[] xy = computeTapRegion(context);
		// The bounds are strict, so a tap exactly at x=0 or y=0 counts as outside.
		if (x > 0 && x < xy[0] && y > 0 && y < xy[1]) {
			return false;
		}
		return true;
	}
	
	private int[] computeTapRegion(Context context) {
		int[] xy = new int[2];
		int screenWidth = DisplayUtils.getScreenWidth(context);
		int screenHeight = DisplayUtils.getScreenHeight(context);
		// The region's sides come from the shorter and the longer screen edge. On 1080x1920 the
		// region is x<720, y<960 in either orientation.
		if (screenWidth > screenHeight) {
			xy[0] = screenHeight * 2 / 3;
			xy[1] = screenWidth / 2;
		} else {
			xy[0] = screenWidth * 2 / 3;
			xy[1] = screenHeight / 2;
		}
		return xy;
	}
	@Override
	public boolean onEdgeTapHandled() {
		return false;
	}

}
