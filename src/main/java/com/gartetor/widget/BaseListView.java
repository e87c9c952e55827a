package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The ListView that the app's own list views build on.
 */
public class BaseListView extends ListView {

	/** No load state: the list shows no load-more footer. */
	public static final int NONE = 0;

	public BaseListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
