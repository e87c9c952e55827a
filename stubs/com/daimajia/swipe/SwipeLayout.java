// Stand-in for AndroidSwipeLayout (daimajia): com.daimajia.swipe.SwipeLayout. The surface (the top child) can be
// swiped aside to show the view added with addDrag; a swipe past half its size opens it, otherwise it closes.
// With click-to-close, a tap on the open surface closes it.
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
    public enum ShowMode { LayDown, PullOut }

    public enum DragEdge { Left, Top, Right, Bottom }

    /** Told when the layout opens or closes. */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final int touchSlop;
    private final List<SwipeListener> swipeListeners = new ArrayList<SwipeListener>();
    private ShowMode showMode = ShowMode.PullOut;
    private DragEdge dragEdge = DragEdge.Right;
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

    public void setShowMode(ShowMode mode) {
        this.showMode = mode;
    }

    public void addDrag(DragEdge edge, View child) {
        this.dragEdge = edge;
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

    private boolean horizontal() {
        return dragEdge == DragEdge.Left || dragEdge == DragEdge.Right;
    }

    /** The surface offset when open: the size of the bottom view, away from its edge. */
    private float openOffset() {
        if (bottomView == null) {
            return 0;
        }
        switch (dragEdge) {
            case Left:
                return bottomView.getWidth();
            case Right:
                return -bottomView.getWidth();
            case Top:
                return bottomView.getHeight();
            default:
                return -bottomView.getHeight();
        }
    }

    private void setOffset(float offset) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        if (horizontal()) {
            surface.setTranslationX(offset);
        } else {
            surface.setTranslationY(offset);
        }
        if (showMode == ShowMode.PullOut && bottomView != null && bottomView != surface) {
            float hidden = -openOffset();
            if (horizontal()) {
                bottomView.setTranslationX(hidden + offset);
            } else {
                bottomView.setTranslationY(hidden + offset);
            }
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
                float d = horizontal() ? ev.getX() - downX : ev.getY() - downY;
                float other = horizontal() ? ev.getY() - downY : ev.getX() - downX;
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
        float d = horizontal() ? ev.getX() - downX : ev.getY() - downY;
        float offset = start + d;
        // Keep the offset between closed (0) and fully open.
        if (full < 0) {
            offset = Math.max(full, Math.min(0, offset));
        } else {
            offset = Math.min(full, Math.max(0, offset));
        }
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
