package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of SlidableExpandableListView that may refuse to slide: a disabled row does not slide.
 */
public class SlideView extends LinearLayout {

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isSlideEnabled() {
		return isEnabled();
	}
}
