/*
 * Backs a list view with a list the caller supplies. Count, item and id come from that list, and
 * subclasses build the rows with the shared inflater.
 */
package com.gartetor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * An adapter over a list of items; subclasses only build the item views.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected List<T> items;

	public BaseListAdapter(Context context, List<T> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an item's id changes when items before it are added or
		// removed.
		return position;
	}
}
