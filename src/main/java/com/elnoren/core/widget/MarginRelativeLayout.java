/*
 * A RelativeLayout that turns foreign MarginLayoutParams into RelativeLayout params without losing
 * their margins. Any other params class goes through the superclass conversion.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class MarginRelativeLayout extends RelativeLayout {

	public MarginRelativeLayout(Context context) {
		super(context);
	}

	public MarginRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarginRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		if( p instanceof MarginLayoutParams )
		{
			// The result has no positioning rules set. Only the size and margins are copied from
			// p.
			return new RelativeLayout.LayoutParams((MarginLayoutParams)p);
		}else
		{
			return super.generateLayoutParams(p);
		}
	}

}
