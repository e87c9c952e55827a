// Stand-in for DragSortListView (com.mobeta.android.dslv, app fork). A ListView whose rows, while dragging is
// enabled, can be moved: a long press picks a row up, and releasing it over another row reports the move to
// the drop listener (list positions without header rows); let go above the first row shown or below the last,
// it goes there, as the library keeps the dragged row within the list. A row of a DragSortAdapter is picked
// up only if its canDrag(position) allows it.
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class DragSortListView extends ListView {
    /** Told where a dragged row was dropped. */
    public interface DropListener {
        void drop(int from, int to);
    }

    private boolean dragEnabled = true;
    private DropListener dropListener;
    private final int touchSlop;
    private int downPosition = INVALID_POSITION;
    private float downX;
    private float downY;
    private long downTime;
    private boolean dragging;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragEnabled || dropListener == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                downX = ev.getX();
                downY = ev.getY();
                downTime = ev.getEventTime();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && downPosition != INVALID_POSITION
                        && ev.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout()
                        && canDrag(downPosition - getHeaderViewsCount())) {
                    dragging = true;
                }
                if (!dragging && (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)) {
                    downPosition = INVALID_POSITION;
                }
                if (dragging) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    int to = pointToPosition((int) ev.getX(), (int) ev.getY());
                    int headers = getHeaderViewsCount();
                    int count = getCount() - headers - getFooterViewsCount();
                    View first = getChildAt(0);
                    View last = getChildAt(getChildCount() - 1);
                    if (to == INVALID_POSITION && first != null && ev.getY() < first.getTop()) {
                        to = getFirstVisiblePosition();
                    } else if (to == INVALID_POSITION && last != null && ev.getY() >= last.getBottom()) {
                        to = getLastVisiblePosition();
                    }
                    if (to != INVALID_POSITION && to - headers >= 0 && to - headers < count) {
                        dropListener.drop(downPosition - headers, to - headers);
                    }
                    downPosition = INVALID_POSITION;
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                downPosition = INVALID_POSITION;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean canDrag(int position) {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (position < 0) {
            return false;
        }
        return !(adapter instanceof DragSortAdapter) || ((DragSortAdapter) adapter).canDrag(position);
    }
}
