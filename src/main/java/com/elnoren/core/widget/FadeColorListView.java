/*
 * A ListView whose solid color comes from the fadeColor attribute of the ExtAttribute styleable.
 * Both the styleable and the attribute index are looked up by name through ResourceUtil rather
 * than through generated R fields.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.elnoren.core.ResourceUtil;

/**
 * 带渐变色的ListView
 */
public class FadeColorListView extends ListView {
	private int solidColor;
	
	public FadeColorListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		loadAttributes(context, attrs);
	}

	public FadeColorListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		loadAttributes(context, attrs);
	}

	/**
	 * Without attributes solidColor stays 0.
	 */
	public FadeColorListView(Context context) {
		super(context);
	}
	
	/**
	 * A fadeColor that is absent from the XML reads as 0. The TypedArray is recycled after the
	 * single read.
	 */
	private void loadAttributes(Context context, AttributeSet attrs) {
		TypedArray arr = context.obtainStyledAttributes(attrs, 
				ResourceUtil.getStyleableArray(context, "ExtAttribute"));
		int id = ResourceUtil.getStyleableId(context, "ExtAttribute_fadeColor");
		solidColor = arr.getColor(id, 0);
		arr.recycle();
	}
	
	/**
	 * A non-zero value lets the view system draw the fading edges in this solid color; 0 keeps the
	 * framework's usual fading-edge drawing.
	 */
	@Override
	public int getSolidColor() {
		return solidColor;
	}
}
