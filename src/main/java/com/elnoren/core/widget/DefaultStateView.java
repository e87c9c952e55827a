/*
 * A GridAdapterView that sets the inherited defaultState field to 0 when it is built from XML
 * attributes.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 使用默认的状态视图的网格视图组
 * @see GridAdapterView
 */
public class DefaultStateView extends GridAdapterView {

	public DefaultStateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defaultState = 0;
	}

	public DefaultStateView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * This constructor skips that assignment, so defaultState keeps whatever GridAdapterView gives
	 * it.
	 */
	public DefaultStateView(Context context) {
		super(context);
	}

}
