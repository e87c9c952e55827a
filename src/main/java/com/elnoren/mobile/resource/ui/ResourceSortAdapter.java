/*
 * Supplies one padded TextView row per resource to a list view, naming each through
 * ResourceConverter.nameOf; setSortMode changes a flag that getView reads and asks the list to
 * redraw, so every visible row gains or loses the drag mark.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceConverter;

import java.util.List;

/**
 * The rows of the resource sorting list: each resource by its name. In sort mode a row shows the
 * drag mark "≡" after the name.
 */
public class ResourceSortAdapter extends BaseAdapter {

    private final Context context;
    private final List<Resource> resources;
    private boolean sortMode;

    public ResourceSortAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
    }

    public void setSortMode(boolean sortMode) {
        this.sortMode = sortMode;
        // Rebuilds the rows already on screen so that they show or drop the mark at once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public Resource getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so when the list is reordered a resource's id moves with its
        // row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : null;
        if (view == null) {
            view = new TextView(context);
            // 12 dp in pixels, truncated by the cast: at density 1.5 this is 18 px on each side.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
        }
        String name = ResourceConverter.nameOf(getItem(position));
        view.setText(sortMode ? name + "  ≡" : name);
        return view;
    }
}
