/*
 * Animates a view's layout height from its current value toward a computed target. Each frame
 * rewrites the stored LayoutParams height and requests layout so the parent remeasures the view.
 */
package com.elnoren.mobile.bestbeautiful;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 垂直方向的动画效果
 * 
 */
public class HeightAnimation extends Animation {
	private View view = null;
	private ViewGroup.LayoutParams layoutParams = null;
	private int originalHeight = 0;
	private int targetHeight = 0;
	
	public HeightAnimation(View view, int targetHeight) {
		super();
		// The default duration is 800 milliseconds.
		setup(view, 800, targetHeight);
	}
	
	public HeightAnimation(View view, int duration, int targetHeight){
		super();
		setup(view, duration, targetHeight);
	}

	private void setup(View view, int duration, int targetHeight) {
		this.setDuration(duration);
		this.view = view;
		this.layoutParams = view.getLayoutParams();
		this.originalHeight = layoutParams.height;
		// targetHeight acts as an amount: it is added when it exceeds the current height and
		// subtracted otherwise; e.g. from 100, passing 300 yields 400 and passing 50 yields 50.
		this.targetHeight = originalHeight < targetHeight ? originalHeight + targetHeight : originalHeight - targetHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation transformation) {
		super.applyTransformation(interpolatedTime, transformation);
		// The final frame assigns targetHeight exactly, avoiding the truncation of the int cast;
		// e.g. going from 100 to 400, time 0.5 gives 250.
		if (interpolatedTime < 1.0f) {
			layoutParams.height = originalHeight
					+ (int) ((targetHeight - originalHeight) * interpolatedTime);
			view.requestLayout();
		} else {
			layoutParams.height = targetHeight;
			view.requestLayout();
		}
	}

}
