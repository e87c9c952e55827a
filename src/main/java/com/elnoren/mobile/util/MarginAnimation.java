/*
 * Slides a view by animating the bottom margin in its LinearLayout.LayoutParams. The margin runs
 * from its value when the animation is built to 0 when showing, or to minus the view's height when
 * dismissing. Each frame sets the margin, requests layout and reports the margin to an optional
 * listener.
 */
package com.elnoren.mobile.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.gartetor.util.Logger2;

public class MarginAnimation extends Animation {

	private static final String TAG = "ab";
	private OnMarginChangedListener listener;
	private View v = null;
	private LinearLayout.LayoutParams params = null;
	private int mStart = 0, mEnd = 0;

	public MarginAnimation(View view) {
		setup(view, 500, false);
	}

	public MarginAnimation(View view, int duration, boolean dismiss) {
		setup(view, duration, dismiss);
	}

	public MarginAnimation(View view, boolean dismiss) {
		setup(view, 500, dismiss);
	}

	private void setup(View view, int duration, boolean dismiss) {
		setDuration(duration);
		this.v = view;
		// The view must sit in a LinearLayout, or this cast throws ClassCastException.
		params = (LinearLayout.LayoutParams) this.v.getLayoutParams();
		mStart = params.bottomMargin;
		if (dismiss) {
			// getHeight is 0 before the view is laid out, so a dismiss built at that point ends at
			// margin 0 and the view stays visible.
			mEnd = (0 - view.getHeight());
		} else {
			mEnd = 0;
		}
		Logger2.log(TAG, "mStart:" + mStart + ", mEnd:" + mEnd);
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation transformation) {
		super.applyTransformation(interpolatedTime, transformation);

		if (interpolatedTime < 1.0f) {
			// A linear step between start and end: going from -200 to 0 at interpolatedTime 0.25
			// gives -200 + 50 = -150.
			params.bottomMargin = mStart
					+ (int) ((mEnd - mStart) * interpolatedTime);
			v.requestLayout();
		} else {
			params.bottomMargin = mEnd;
			v.requestLayout();
			if (mEnd != 0) {
				v.setVisibility(View.GONE);
			}
		}

		if (this.listener != null) {
			this.listener.onMarginChanged(params.bottomMargin);
		}
	}

	public OnMarginChangedListener getListener() {
		return listener;
	}

	public void setListener(OnMarginChangedListener listener) {
		this.listener = listener;
	}

	public interface OnMarginChangedListener {
		void onMarginChanged(int margin);
	}

}
