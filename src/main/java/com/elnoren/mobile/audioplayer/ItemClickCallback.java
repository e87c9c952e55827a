/*
 * Callback for taps on RecyclerView items; RecyclerTouchListener calls onItemClick with the
 * child's layout position.
 */
package com.elnoren.mobile.audioplayer;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface ItemClickCallback {
    void onItemClick(RecyclerView recyclerView, View view, int position);
    void onItemLongClick(RecyclerView recyclerView, View view, int position);
}
