package com.elnoren.mobile.group.common;

import android.support.v4.util.SparseArrayCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * The HeaderFooterAdapter is an adapter to provide header view for ListView.
 * It need providing an BaseAdapter to constructing its object.
 */

public class HeaderFooterAdapter extends BaseAdapter {
    /**
     * header view for listview.
     */
    private SparseArrayCompat<View> views = new SparseArrayCompat<>();
    /**
     * May be null, leaving a header-only adapter; getItem, getView and getItemViewType still call
     * it for positions past the headers.
     */
    private BaseAdapter wrapped;

    /**
     * its real adapter
     */
    public HeaderFooterAdapter(BaseAdapter wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public int getCount() {
        if (wrapped != null) {
            return getHeaderCount() + getWrappedCount();
        }
        return getHeaderCount();
    }

    @Override
    public Object getItem(int position) {
        if (isHeaderPosition(position)) {
            return views.get(position);
        }
        // Positions after the headers are shifted by the header count; for example with 2 headers,
        // position 5 maps to wrapped position 3.
        return wrapped.getItem(position - views.size());
    }

    @Override
    public long getItemId(int position) {
        if (isHeaderPosition(position)) {
            return -1;
        }
        return wrapped.getItemId(position - getHeaderCount());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isHeaderPosition(position)) {
            return views.get(position);
        }

        return wrapped.getView(position - views.size(), convertView, parent);
    }

    /**
     * Get header view count
     */
    public int getHeaderCount() {
        return views.size();
    }

    /**
     * Get its real adapter count
     */
    public int getWrappedCount() {
        // Returns -1 when nothing is wrapped, but getCount does not add it in that case.
        return wrapped == null ? -1 : wrapped.getCount();
    }

    private boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    public void addHeaderView(View v) {
        // Keys are 0..n-1 in insertion order, so isHeaderPosition and get(position) line up.
        views.put(views.size(), v);
    }

    public void removeHeaderView(View v) {
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i).equals(v)) {
                // Later headers shift down one key, so keys stay 0..n-1 and size-based lookups
                // still line up with them.
                int last = views.size() - 1;
                for (int j = i; j < last; j++) {
                    views.put(j, views.get(j + 1));
                }
                views.remove(last);
                break;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        if (wrapped != null) {
            // Headers use ITEM_VIEW_TYPE_IGNORE, so they are not recycled and need no extra view
            // type.
            return wrapped.getViewTypeCount();
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // header views view type
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }
        return wrapped.getItemViewType(position - getHeaderCount());
    }
}
