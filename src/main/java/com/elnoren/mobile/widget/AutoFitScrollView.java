/*
 * Sizes a ScrollView to the measured height of its first child, capped so it never exceeds the
 * screen height minus 66dp and a further 357 pixels.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.gartetor.util.DisplayUtils;

/**
 * 根据内容算出自身高度，而不是像ScrollView一样直接全屏幕
 */
public class AutoFitScrollView extends ScrollView{

	public AutoFitScrollView(Context context) {
		super(context);
	}

	public AutoFitScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoFitScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int screenHeight = DisplayUtils.getScreenHeight(getContext()); // 屏幕高度
		int statusBarHeight = (int) (66.0 * DisplayUtils.getDensity(getContext()));
		int spaceHeight = 357;
		
		View view = getChildAt(0);
		// Requires a first child, which is measured with this view's own specs. Example: a 1920px
		// screen at density 3 gives 198, so the cap is 1920-198-357=1365, and a 2000px child
		// yields 1365.
		view.measure(widthMeasureSpec, heightMeasureSpec);
		
		setMeasuredDimension(view.getMeasuredWidth(), 
				Math.min(view.getMeasuredHeight(), screenHeight - statusBarHeight - spaceHeight));
	}
}
