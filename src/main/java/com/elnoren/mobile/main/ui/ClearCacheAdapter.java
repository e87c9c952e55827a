/*
 * Builds each row for a list of ClearCacheItems in code, without reusing views, and hands all
 * checked state and every action to one ClearCacheListener set by the screen. The adapter keeps no
 * selection of its own. isItemChecked is the only source the check box is drawn from, so
 * onItemCheckedChanged must record the change for it to survive a redraw.
 */
package com.elnoren.mobile.main.ui;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.main.Model.ClearCacheItem;

import java.util.List;

/**
 * Rows of the clear-download list: a check box, the item's name and its size. Which items are
 * checked is kept by the listener (the screen); a tap on the row is passed on as a click.
 */
public class ClearCacheAdapter extends BaseAdapter {

    /**
     * With no listener set, rows draw unchecked and taps do nothing.
     */
    public interface ClearCacheListener {
        boolean isItemChecked(ClearCacheItem item);

        void onItemCheckedChanged(ClearCacheItem item, boolean isChecked);

        void onItemClicked(ClearCacheItem item);
    }

    private final Context context;
    /**
     * The caller's list is held, not copied, so changes to it show after notifyDataSetChanged.
     */
    private final List<ClearCacheItem> items;
    private ClearCacheListener listener;

    public ClearCacheAdapter(Context context, List<ClearCacheItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(ClearCacheListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ClearCacheItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ClearCacheItem item = getItem(position);
        // convertView is ignored and a fresh row is built on each call, so a check-box listener
        // can never fire for another item.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        CheckBox checkBox = new CheckBox(context);
        TextView name = new TextView(context);
        TextView size = new TextView(context);
        row.addView(checkBox);
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(size);

        name.setText(item.getItemName());
        size.setText(Formatter.formatFileSize(context, item.getItemSize()));
        // The state is set before the change listener is attached, so drawing a row never reports
        // a change back.
        checkBox.setChecked(listener != null && listener.isItemChecked(item));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onItemCheckedChanged(item, isChecked);
                }
            }
        });
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClicked(item);
                }
            }
        });
        return row;
    }
}
