/*
 * RecyclerView touch hook that feeds every event to a GestureDetector. On a single tap, it finds
 * the child under the touch point and reports it with its layout position to an ItemClickCallback.
 * Both the listener and the detector can be swapped after construction.
 */
package com.elnoren.mobile.audioplayer;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;
    private ItemClickCallback listener;

    public RecyclerTouchListener(final RecyclerView recyclerView, ItemClickCallback listener) {
        this.listener = listener;
        this.gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap that lands on no child, such as empty space, produces no callback.
                if (RecyclerTouchListener.this.listener != null) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        RecyclerTouchListener.this.listener.onItemClick(recyclerView, child, recyclerView.getChildLayoutPosition(child));
                    }
                }
                // Returning false lets the RecyclerView keep handling the tap normally.
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // A null detector means touches are never intercepted.
        return gestureDetector != null && gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    public void setListener(ItemClickCallback listener) {
        this.listener = listener;
    }
}
