/*
 * Declares two calls: attach to a list view, and set an empty view.
 */
package com.gartetor.widget;

import android.view.View;

public interface EmptyViewCapable {
	void attachToView(View listView);

	void setEmptyView(View view);
}
