/*
 * A horizontal strip that fills its first child, a LinearLayout, with item views from an
 * ItemAdapter. setAdpter calls refreshItems. It trims leftover children, lets the adapter fill
 * existing views or build missing ones, and gives each a click listener that passes its position
 * on. The listener is read at click time, so it can be set before or after the adapter.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class MyHorizontalScrollView extends HorizontalScrollView {
    private OnItemClickListener itemClickListener;
    /**
     * Runs during construction, before any children exist, so this is null; refreshItems looks the
     * child up again.
     */
    private LinearLayout container = (LinearLayout) getChildAt(0);
    private ItemAdapter adpter;
    private int childCount;

    public MyHorizontalScrollView(Context context) {
        this(context, null);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        itemClickListener = listener;
        // Without an adapter the listener is only stored; refreshItems wires the clicks later.
        if (adpter == null) return;
        for (int i = 0; i < adpter.getCount(); i++) {
            final int position = i;
            View itemView = container.getChildAt(i);
            attachClickListener(itemView, position);
        }
    }

    private void attachClickListener(View itemView, final int position) {
        itemView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
    }


    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }


    public interface OnItemLongClickListener {
        public boolean onItemLongClick(View view, int position);
    }

    /**
     * getView receives the view already at that position, or null when a new one must be built.
     */
    public interface ItemAdapter {
        View getView(View view, int position);

        int getCount();
    }

    public void refreshItems() {
        if (container == null)
            container = (LinearLayout) getChildAt(0);
        // An adapter must be set first; each refresh asks it for the count.
        int itemCount = adpter.getCount();
        // Always removes at index itemCount, since each removal shifts the next child down: 5 old
        // children and 3 items remove index 3 twice.
        if (childCount > itemCount) {
            for (int i = itemCount; i < childCount; i++) {
                container.removeViewAt(itemCount);
            }
        }
        for (int i = 0; i < itemCount; i++) {
            final int position = i;
            View itemView = container.getChildAt(i);
            if (itemView == null) {
                itemView = adpter.getView(null, i);
                container.addView(itemView);
            } else {
                // The returned view is not put in the container, so the adapter must update and
                // return the view it is given.
                itemView = adpter.getView(itemView, i);
            }
            attachClickListener(itemView, position);
        }
        // Remembers this refresh's count for trimming on the next refresh.
        childCount = itemCount;
    }

    public void setAdpter(ItemAdapter adpter) {
        this.adpter = adpter;
        refreshItems();
    }
}
