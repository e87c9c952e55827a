// Stand-in for the drag-sort list adapter of the app's DragSortListView fork (com.mobeta.android.dslv).
// canDrag(position) says whether that row may be dragged.
package com.mobeta.android.dslv;

import android.widget.BaseAdapter;

public abstract class DragSortAdapter extends BaseAdapter {
    public abstract boolean canDrag(int position);
}
