// Stand-in for AndroidSwipeLayout (daimajia): com.daimajia.swipe.SwipeLayout. The surface (the top child) can be
// swiped to the left to pull out the view added with addDrag at the right edge (the one edge and show mode the app
// uses); a swipe past half its width opens it, otherwise it closes. With click-to-close, a tap on the open surface
// closes it.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {
    /** The bottom view is pulled out along with the surface. */
    public enum ShowMode { PullOut }

    public enum DragEdge { Right }

    /** Told when the layout opens or closes. */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final int touchSlop;
    private final List<SwipeListener> swipeListeners = new ArrayList<SwipeListener>();
    private View bottomView;
    private boolean clickToClose;
    private boolean open;
    private float downX;
    private float downY;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** PullOut is the only mode, so there is nothing to store. */
    public void setShowMode(ShowMode mode) {
    }

    /** Right is the only edge: the child is the view pulled out at the right. */
    public void addDrag(DragEdge edge, View child) {
        this.bottomView = child;
    }

    public void setClickToClose(boolean clickToClose) {
        this.clickToClose = clickToClose;
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public boolean isOpen() {
        return open;
    }

    public void open() {
        setOffset(openOffset());
        if (!open) {
            open = true;
            for (SwipeListener l : swipeListeners) {
                l.onOpen(this);
            }
        }
    }

    public void close() {
        setOffset(0);
        if (open) {
            open = false;
            for (SwipeListener l : swipeListeners) {
                l.onClose(this);
            }
        }
    }

    /** The surface offset when open: the width of the bottom view, to the left. */
    private float openOffset() {
        return bottomView == null ? 0 : -bottomView.getWidth();
    }

    private void setOffset(float offset) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        surface.setTranslationX(offset);
        if (bottomView != null && bottomView != surface) {
            bottomView.setTranslationX(-openOffset() + offset);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setOffset(open ? openOffset() : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (bottomView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float d = ev.getX() - downX;
                float other = ev.getY() - downY;
                if (Math.abs(d) > touchSlop && Math.abs(d) > Math.abs(other)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (open && clickToClose && !dragging && ev.getX() < getSurfaceView().getRight() + getSurfaceView().getTranslationX()) {
                    close();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (bottomView == null) {
            return super.onTouchEvent(ev);
        }
        float full = openOffset();
        float start = open ? full : 0;
        // Keep the offset between fully open (full, at most 0) and closed (0).
        float offset = Math.max(full, Math.min(0, start + ev.getX() - downX));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setOffset(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (full != 0 && Math.abs(offset) > Math.abs(full) / 2) {
                    open();
                } else {
                    close();
                }
                return true;
        }
        return true;
    }
}
