package com.elnoren.core.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Lets the user drag its content to the right to go back. A drag released past a third of the
 * width, or flung to the right, slides the content out and calls the listener's onSwipeBack;
 * otherwise the content slides back. With screen edge on, only a drag that starts at the left
 * edge counts; forbid slide turns swiping off.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * Told when a swipe has slid the content out.
     */
    public interface OnSwipeBackListener {
        void onSwipeBack();
    }

    private final ViewDragHelper dragHelper;
    private OnSwipeBackListener listener;
    private boolean forbidSlide;
    private boolean screenEdge;
    private View contentView;
    private boolean swipedBack;

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void setCallBackListener(OnSwipeBackListener listener) {
        this.listener = listener;
    }

    public void setForbidSlide(boolean forbidSlide) {
        this.forbidSlide = forbidSlide;
    }

    public void setScreenEdge(boolean screenEdge) {
        this.screenEdge = screenEdge;
    }

    /**
     * Moves the activity's content into this layout, puts this layout into the window in its
     * place, and reports swipes to the activity.
     */
    public <T extends Activity & OnSwipeBackListener> void attachToActivity(T activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View content = decorView.getChildAt(0);
        decorView.removeView(content);
        addView(content);
        decorView.addView(this);
        setCallBackListener(activity);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        contentView = child;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (forbidSlide || contentView == null) {
            return super.onInterceptTouchEvent(ev);
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (forbidSlide || contentView == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (swipedBack) {
            swipedBack = false;
            if (listener != null) {
                listener.onSwipeBack();
            }
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == contentView && !screenEdge;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            if (screenEdge && contentView != null) {
                dragHelper.captureChildView(contentView, pointerId);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.min(Math.max(left, 0), getWidth());
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = getWidth();
            boolean back = xvel > dragHelper.getMinVelocity() || releasedChild.getLeft() > width / 3;
            swipedBack = back;
            dragHelper.settleCapturedViewAt(back ? width : 0, releasedChild.getTop());
            invalidate();
        }
    }
}
