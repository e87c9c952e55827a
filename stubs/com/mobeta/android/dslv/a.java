// Stand-in for DragSortListView (app fork): com.mobeta.android.dslv.a, the fork's drag-sort list adapter.
// b(position) says whether that row may be dragged.
package com.mobeta.android.dslv;

import android.widget.BaseAdapter;

public abstract class a extends BaseAdapter {
    public abstract boolean b(int position);
}
