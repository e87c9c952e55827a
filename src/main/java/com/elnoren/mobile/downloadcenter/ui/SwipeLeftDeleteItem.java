/*
 * Lets a row be dragged left to reveal a delete button behind it, with ViewDragHelper moving only
 * the front view within [-backWidth, 0]. Each move shifts the back view by the same dx, so the
 * button stays against the front view's right edge. On release the row settles open or closed
 * through an animation that computeScroll keeps running, and updateStatus reports Open and Close
 * changes to the listener. onLayout reapplies the current status, so a relayout keeps an open row
 * open.
 */
package com.elnoren.mobile.downloadcenter.ui;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * List row that slides left to uncover a delete button. The layout declares the back view (the
 * delete button) as child 0 and the front view (the row content) as child 1; open means the front
 * view is shifted left by the back view's width.
 */
public class SwipeLeftDeleteItem extends FrameLayout {

    /**
     * onOpened and onClosed fire only when the status actually changes. onStartDragging and
     * onEndDragging bracket each drag of the front view.
     */
    public interface SwipeListener {
        void onOpened(SwipeLeftDeleteItem view);

        void onClosed(SwipeLeftDeleteItem view);

        void onStartDragging(SwipeLeftDeleteItem view);

        void onEndDragging(SwipeLeftDeleteItem view);
    }

    private enum Status {
        Close, Open, Swiping
    }

    private final ViewDragHelper dragHelper;
    private View backView;
    private View frontView;
    /**
     * Taken from the back view's measured width on every layout. It serves as both the drag range
     * and the open offset.
     */
    private int backWidth;
    private Status status = Status.Close;
    private SwipeListener swipeListener;

    public SwipeLeftDeleteItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLeftDeleteItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void setOnSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backView = getChildAt(0);
        frontView = getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Example: with a row width of 400 and a back width of 120, an open row places the front
        // view at -120..280 and the back view at 280..400. A closed row places the back view at
        // 400..520, just outside the row.
        backWidth = backView.getMeasuredWidth();
        int frontLeft = status == Status.Open ? -backWidth : 0;
        frontView.layout(frontLeft, 0, frontLeft + getMeasuredWidth(), getMeasuredHeight());
        backView.layout(frontLeft + getMeasuredWidth(), 0, frontLeft + getMeasuredWidth() + backWidth,
                getMeasuredHeight());
        bringChildToFront(frontView);
    }

    public void close(boolean animated) {
        if (animated) {
            if (dragHelper.smoothSlideViewTo(frontView, 0, 0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            // Moves both views by the same distance back to the closed position and updates the
            // status at once, with no animation.
            int dx = -frontView.getLeft();
            frontView.offsetLeftAndRight(dx);
            backView.offsetLeftAndRight(dx);
            updateStatus();
            requestLayout();
        }
    }

    private void open() {
        if (dragHelper.smoothSlideViewTo(frontView, -backWidth, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void updateStatus() {
        Status prev = status;
        int left = frontView.getLeft();
        // Any position strictly between 0 and -backWidth counts as Swiping, and the listener hears
        // nothing for it.
        status = left == 0 ? Status.Close : left == -backWidth ? Status.Open : Status.Swiping;
        if (prev == status || swipeListener == null) {
            return;
        }
        if (status == Status.Open) {
            swipeListener.onOpened(this);
        } else if (status == Status.Close) {
            swipeListener.onClosed(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == frontView;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return backWidth;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // With a back width of 120, a drag to -200 stops at -120 and a drag to 30 stops at 0.
            return Math.max(-backWidth, Math.min(0, left));
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            if (swipeListener != null) {
                swipeListener.onStartDragging(SwipeLeftDeleteItem.this);
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            backView.offsetLeftAndRight(dx);
            updateStatus();
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Any leftward fling opens the row and any rightward fling closes it. With zero
            // velocity the row opens only when dragged past halfway, for example beyond -60 for a
            // back width of 120.
            if (xvel < 0 || (xvel == 0 && frontView.getLeft() < -backWidth * 0.5f)) {
                open();
            } else {
                close(true);
            }
            if (swipeListener != null) {
                swipeListener.onEndDragging(SwipeLeftDeleteItem.this);
            }
        }
    }
}
