/*
 * Connects RecyclerView's ItemTouchHelper to a small ActionListener. Drag and swipe both start off
 * until setDragEnabled or setSwipeEnabled turns them on, and the allowed directions follow the
 * layout manager. ItemTouchHelper asks getMovementFlags for each holder, then reports drags to
 * onMove and finished swipes to onSwiped, which pass adapter positions to the listener. The
 * listener can be replaced at any time or left null; with null, moves are refused and swipes
 * ignored.
 */
package com.elnoren.mobile.group.common;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 拖动/滑动实现处理类.
 */

public class DragSwipeCallback extends ItemTouchHelper.Callback {

    /**
     * 拖动滑动触发事件接口.
     */
    public interface ActionListener {
        /**
         * item移动事件.
         * @param fromPos 起始列表位置
         * @param targetPos 目标列表位置
         * @return item是否已移动
         */
        boolean onItemMove(int fromPos, int targetPos);

        /**
         * item滑动事件.
         * @param removedPos 删除的列表位置
         */
        void onItemSwiped(int removedPos);
    }


    private ActionListener mListener;

    private boolean mDragEnabled = false;
    private boolean mSwipeEnabled = false;

    public DragSwipeCallback(ActionListener listener) {
        super();
        mListener = listener;
    }

    public void setListener(ActionListener listener) {
        mListener = listener;
    }

    /**
     * 设置可拖动
     * @param enabled true可以拖动/false不可以拖动
     */
    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /**
     * 设置可滑动
     * @param enabled true可以滑动/false不可以滑动
     */
    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    /**
     * Read by ItemTouchHelper to decide whether a long press starts a drag.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return mDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return mSwipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        int swipeFlags = 0;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Grid is tested first because GridLayoutManager extends LinearLayoutManager; in the other
        // order grids would get the linear flags.
        if (layoutManager instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            // 宫格控件的滑动不开放
            return makeMovementFlags(dragFlags, swipeFlags);
        } else if (layoutManager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            // Drag runs along the scroll axis and swipe across it, so the two gestures never claim
            // the same direction.
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                return makeMovementFlags(dragFlags, swipeFlags);
            } else if (orientation == LinearLayoutManager.VERTICAL) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return makeMovementFlags(dragFlags, swipeFlags);
            }
        }

        // Any other layout manager or orientation gets no flags, so its items can be neither
        // dragged nor swiped.
        return 0;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if (mListener != null) {
            // Returning true tells ItemTouchHelper the item moved, so it goes on to call onMoved;
            // false keeps the drag going without a move.
            return mListener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (mListener != null) {
            mListener.onItemSwiped(viewHolder.getAdapterPosition());
        }
    }
}
