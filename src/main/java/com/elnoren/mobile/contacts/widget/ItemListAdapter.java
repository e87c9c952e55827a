/*
 * Generic base adapter that keeps a list of items, inflates one layout per row and hands each item
 * to the subclass's bindView. The subclass gets a holder that caches child view lookups. Each
 * row's holder is stored as that row's tag, so a recycled row reuses its cached lookups. Every
 * mutator changes the list and then calls notifyDataSetChanged so the list view redraws.
 */
package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract public class ItemListAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> items;
	private final int layoutResId;
	/**
	 * Holds only the holder of the row bound most recently; each row's own holder lives in that
	 * row's tag.
	 */
	private ViewHolder viewHolder;

	public ItemListAdapter(Context context, int layoutResId) {
		this.context = context;
		// This constructor owns a fresh ArrayList; the other one stores the caller's list
		// reference, so that list must support add, remove and clear.
		this.items = new ArrayList<>();
		this.layoutResId = layoutResId;
	}

	public ItemListAdapter(Context context, int layoutResId, List<T> items) {
		this.context = context;
		this.items = items;
		this.layoutResId = layoutResId;
	}

	public void setItems(List<T> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void addItem(T item) {
		// Duplicates are detected with equals, so adding an equal item is a silent no-op and does
		// not notify.
		if (!this.items.contains(item)) {
			this.items.add(item);
			notifyDataSetChanged();
		}
	}
	public void clear() {
		this.items.clear();
		notifyDataSetChanged();
	}
	public void removeItem(int i) {
		// Removes by index; an index outside 0..size-1 throws from the list.
		this.items.remove(i);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when earlier items are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent with attachToRoot false applies the parent's layout params to the
			// root without adding the row to the parent.
			convertView = LayoutInflater.from(context).inflate(layoutResId,
					parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		bindView(items.get(position), position, viewHolder);
		return convertView;

	}

	abstract public void bindView(T t, int position, ViewHolder viewHolder);

	public class ViewHolder {
		Map<Integer, View> viewCache = new HashMap<>();
		View rootView;

		public ViewHolder(View rootView) {
			this.rootView = rootView;
		}

		public View findView(int resId) {
			View view;
			// A missing id is cached too, as null, so later lookups return null without searching
			// again.
			if (viewCache.containsKey(resId)) {
				view = viewCache.get(resId);
			} else {
				view = rootView.findViewById(resId);
				viewCache.put(resId, view);
			}
			return view;
		}
	}
}
