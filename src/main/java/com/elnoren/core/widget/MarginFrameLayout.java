/*
 * A FrameLayout that keeps the margins of MarginLayoutParams given to it in another params class.
 * Other params use the framework's plain conversion.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MarginFrameLayout extends FrameLayout {

	public MarginFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MarginFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarginFrameLayout(Context context) {
		super(context);
	}
	
	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Copying through the MarginLayoutParams constructor carries width, height and margins
		// across. Gravity starts unset.
		if( p instanceof MarginLayoutParams )
		{
			return new FrameLayout.LayoutParams((MarginLayoutParams)p);
		}else
		{
			return super.generateLayoutParams(p);
		}
	}

}
