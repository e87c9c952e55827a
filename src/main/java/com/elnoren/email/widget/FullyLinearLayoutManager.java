/*
 * Turns on the support library's auto-measure in its one constructor, so a wrap_content
 * RecyclerView sizes itself to its laid-out children.
 */
package com.elnoren.email.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 按全部子项的尺寸测量自身的 LinearLayoutManager，用于放在 ScrollView 里、高度（或宽度）为 wrap_content 的 RecyclerView
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        setAutoMeasureEnabled(true);
    }
}
