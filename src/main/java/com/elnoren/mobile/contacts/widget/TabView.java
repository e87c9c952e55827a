/*
 * A CompoundButton subclass with just the three standard view constructors, so it keeps
 * checked-state toggling and can be declared in XML layouts.
 */
package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 标签栏 Item
 */
public class TabView extends CompoundButton {

	public TabView(Context context) {
		super(context);
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
