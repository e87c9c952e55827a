/*
 * Makes a ScrollView report the fadeColor attribute as its solid color, which the View fading-edge
 * drawing uses.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.elnoren.core.ResourceUtil;

public class XScrollView extends ScrollView {
	
	private int fadeColor;

	public XScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.readAttributes(context, attrs);
	}

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.readAttributes(context, attrs);
	}

	public XScrollView(Context context) {
		// readAttributes is skipped here, so fadeColor stays 0 and no solid color is reported.
		super(context);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray attributes = context.obtainStyledAttributes(attrs, ResourceUtil.getStyleableArray(context, "ExtAttribute"));
		this.fadeColor = attributes.getColor(ResourceUtil.getStyleableId(context, "ExtAttribute_fadeColor"), 0);
		
		attributes.recycle();
	}
	
	@Override
	public int getSolidColor() {
		return this.fadeColor;
	}
	
}
