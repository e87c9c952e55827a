/*
 * Puts header rows ahead of a wrapped ListAdapter in a grid with several columns. Each position
 * below headers.size() * numColumns belongs to a header. Every later position is shifted down by
 * that count and handed to the wrapped adapter. Every mapping divides by numColumns, so
 * setNumColumns must follow the grid's real column count. A change notifies observers so the grid
 * lays itself out again.
 */
package com.elnoren.bookshelf;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * Wraps an adapter and puts the header rows in front of its items: a header uses numColumns
 * positions, the first showing the header view and the others an empty cell of the same height.
 */
public class HeaderAdapter implements WrapperListAdapter {

    private final ArrayList<HeaderInfo> headers;
    private final ListAdapter adapter;
    private final DataSetObservable observable = new DataSetObservable();
    /**
     * Starts at 1, so the adapter behaves like a plain list until the grid sets its column count.
     */
    private int numColumns = 1;

    public HeaderAdapter(ArrayList<HeaderInfo> headers, ListAdapter adapter) {
        this.headers = headers;
        this.adapter = adapter;
    }

    void setNumColumns(int numColumns) {
        // Values below 1 are ignored, so the divisions and modulos below never see zero. Setting
        // the same value again sends no notification.
        if (numColumns >= 1 && this.numColumns != numColumns) {
            this.numColumns = numColumns;
            notifyDataSetChanged();
        }
    }

    void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    /**
     * With 2 headers and 3 columns this is 6. Position 4 is header 1's second cell, and position 6
     * is the wrapped adapter's item 0.
     */
    private int headerPositions() {
        return headers.size() * numColumns;
    }

    @Override
    public int getCount() {
        return headerPositions() + adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        int headerPositions = headerPositions();
        if (position < headerPositions) {
            // Only a header's first cell carries its data. The filler cells return null.
            return position % numColumns == 0 ? headers.get(position / numColumns).data : null;
        }
        return adapter.getItem(position - headerPositions);
    }

    @Override
    public long getItemId(int position) {
        int headerPositions = headerPositions();
        if (position < headerPositions) {
            // Header positions have no id of their own, so they report -1.
            return -1;
        }
        return adapter.getItemId(position - headerPositions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int headerPositions = headerPositions();
        if (position < headerPositions) {
            View headerView = headers.get(position / numColumns).view;
            if (position % numColumns == 0) {
                return headerView;
            }
            // an empty cell as tall as the header, so the row keeps the header's height
            if (convertView == null) {
                convertView = new View(parent.getContext());
            }
            convertView.setVisibility(View.INVISIBLE);
            // The filler copies the header's current height. Before the header has been laid out,
            // that height is 0.
            convertView.setMinimumHeight(headerView.getHeight());
            return convertView;
        }
        return adapter.getView(position - headerPositions, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        int headerPositions = headerPositions();
        if (position < headerPositions) {
            // Filler cells get type index adapter.getViewTypeCount(), one past the wrapped
            // adapter's own types. That extra type is the one getViewTypeCount counts. Because of
            // this, a recycled filler is never handed to the wrapped adapter.
            return position % numColumns == 0 ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    : adapter.getViewTypeCount();
        }
        return adapter.getItemViewType(position - headerPositions);
    }

    @Override
    public int getViewTypeCount() {
        // the wrapped adapter's types plus one for the empty header cells
        return adapter.getViewTypeCount() + 1;
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Filler cells are always disabled, so not every item is enabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int headerPositions = headerPositions();
        if (position < headerPositions) {
            // A header can be tapped only at its first cell, and only when it is marked
            // selectable.
            return position % numColumns == 0 && headers.get(position / numColumns).selectable;
        }
        return adapter.isEnabled(position - headerPositions);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The observer is registered both here and on the wrapped adapter. Column changes and
        // changes to the wrapped data both reach the grid.
        observable.registerObserver(observer);
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return adapter;
    }
}
