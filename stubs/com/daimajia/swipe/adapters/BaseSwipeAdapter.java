// Stand-in for AndroidSwipeLayout (daimajia): com.daimajia.swipe.adapters.BaseSwipeAdapter. A list adapter whose
// rows hold a SwipeLayout; at most one row is open at a time (opening one closes the other).
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseSwipeAdapter extends BaseAdapter {
    public static final int INVALID_POSITION = -1;

    private int openPosition = INVALID_POSITION;
    private final Map<SwipeLayout, Row> rows = new HashMap<SwipeLayout, Row>();

    /** The id of the SwipeLayout within a row. */
    public abstract int getSwipeLayoutResourceId(int position);

    /** Makes a new row view. */
    public abstract View generateView(int position, ViewGroup parent);

    /** Fills a row view for the item at position. */
    public abstract void fillValues(int position, View convertView);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = generateView(position, parent);
        }
        final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
        if (swipeLayout != null) {
            Row row = rows.get(swipeLayout);
            if (row == null) {
                row = new Row();
                swipeLayout.addSwipeListener(row);
                rows.put(swipeLayout, row);
            }
            row.position = position;
            if (position == openPosition) {
                swipeLayout.open();
            } else if (swipeLayout.isOpen()) {
                row.closingForReuse = true;
                swipeLayout.close();
                row.closingForReuse = false;
            }
        }
        fillValues(position, v);
        return v;
    }

    /** The open row positions: one entry, INVALID_POSITION when no row is open. */
    public List<Integer> getOpenItems() {
        return new ArrayList<Integer>(Collections.singletonList(openPosition));
    }

    public void closeAllItems() {
        openPosition = INVALID_POSITION;
        for (SwipeLayout layout : rows.keySet()) {
            layout.close();
        }
    }

    private class Row implements SwipeLayout.SwipeListener {
        int position;
        boolean closingForReuse;

        @Override
        public void onOpen(SwipeLayout layout) {
            openPosition = position;
            for (SwipeLayout other : rows.keySet()) {
                if (other != layout) {
                    other.close();
                }
            }
        }

        @Override
        public void onClose(SwipeLayout layout) {
            if (!closingForReuse && openPosition == position) {
                openPosition = INVALID_POSITION;
            }
        }
    }
}
