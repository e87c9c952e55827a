/*
 * A LinearLayout that converts foreign MarginLayoutParams into LinearLayout params with their
 * margins kept. All other params use the superclass conversion.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class MarginLinearLayout extends LinearLayout {

	public MarginLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MarginLinearLayout(Context context) {
		super(context);
	}

	@Override
	protected LinearLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		if (p instanceof MarginLayoutParams) {
			// Weight starts at 0, while width, height and margins come from p.
			return new LinearLayout.LayoutParams((MarginLayoutParams)p);
		} else {
			return super.generateLayoutParams(p);
		}
	}

}
