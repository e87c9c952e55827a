/*
 * Lets the user close an Activity by dragging its content sideways from a screen edge.
 * attachToActivity moves the window's existing content view inside this layout. Once an edge drag
 * starts, ViewDragHelper moves that view, and on release the view either springs back or slides
 * off. When a slide-off ends, the listener runs and the Activity finishes with no transition
 * animation. Turning gestures off falls back to plain FrameLayout touch handling.
 */
package com.elnoren.email.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 滑动返回布局：attachToActivity 把窗口的内容放进本布局，从边缘拖动超过一半宽度时关闭 Activity
 */
public class EmailSwipeBackLayout extends FrameLayout {

    /** 可以从哪一侧边缘开始滑动 **/
    public enum Sliding {
        LEFT, RIGHT, BOTH
    }

    public interface OnSwipeBackFinishListener {
        void onSwipeBackFinish();
    }

    private Activity activity;
    private View contentView;
    private ViewDragHelper dragHelper;
    private boolean enableGesture = true;
    private Sliding slidingMode = Sliding.LEFT;
    private OnSwipeBackFinishListener finishListener;

    public EmailSwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        applyEdges();
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        // Null means there is nothing to wrap; this means the layout is already attached, so a
        // second call does nothing.
        if (content == null || content == this) {
            return;
        }
        // The content must leave the decor before it can be added here, since a view has only one
        // parent.
        decor.removeView(content);
        addView(content);
        contentView = content;
        decor.addView(this);
    }

    public void setEnableGesture(boolean enable) {
        this.enableGesture = enable;
    }

    public void setSlidingMode(Sliding mode) {
        this.slidingMode = mode;
        applyEdges();
    }

    public void setSwipeBackFinishListener(OnSwipeBackFinishListener listener) {
        this.finishListener = listener;
    }

    /** 内容回到原位 **/
    public void reset() {
        if (contentView != null) {
            // Shifts the content by minus its current left, which puts it back at x = 0.
            contentView.offsetLeftAndRight(-contentView.getLeft());
        }
    }

    /** Activity 回到前台时，上次未完成的拖动归位 **/
    public void onActivityResume() {
        reset();
    }

    private void applyEdges() {
        int edges;
        switch (slidingMode) {
            case RIGHT:
                edges = ViewDragHelper.EDGE_RIGHT;
                break;
            case BOTH:
                edges = ViewDragHelper.EDGE_LEFT | ViewDragHelper.EDGE_RIGHT;
                break;
            default:
                edges = ViewDragHelper.EDGE_LEFT;
                break;
        }
        dragHelper.setEdgeTrackingEnabled(edges);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableGesture) {
            return super.onInterceptTouchEvent(ev);
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the helper sees every move.
        return true;
    }

    @Override
    public void computeScroll() {
        // Advances the settle animation by one frame and asks for the next frame until the
        // animation completes.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        private boolean finishing;

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Ordinary touches capture nothing; only onEdgeDragStarted captures the content, so a
            // drag must begin at an enabled edge.
            return false;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            if (contentView != null) {
                dragHelper.captureChildView(contentView, pointerId);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets ViewDragHelper treat horizontal movement as a drag.
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // LEFT allows 0..width, RIGHT allows -width..0, and BOTH allows -width..width. With
            // width 1080 in LEFT mode, a left of -50 is held at 0.
            int min = slidingMode == Sliding.LEFT ? 0 : -getWidth();
            int max = slidingMode == Sliding.RIGHT ? 0 : getWidth();
            return Math.max(min, Math.min(max, left));
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int left = releasedChild.getLeft();
            int target = 0;
            // Only the position counts, not the velocity. With width 1080, a release at 600 (more
            // than 540) slides to 1080 and finishes, while a release at 400 springs back to 0.
            if (Math.abs(left) > getWidth() / 2) {
                target = left > 0 ? getWidth() : -getWidth();
                finishing = true;
            }
            dragHelper.settleCapturedViewAt(target, 0);
            postInvalidateOnAnimation();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // finishing outlives the settle animation and is acted on only when the helper goes
            // idle, so the Activity closes after the content has left the screen.
            if (state == ViewDragHelper.STATE_IDLE && finishing) {
                finishing = false;
                if (finishListener != null) {
                    finishListener.onSwipeBackFinish();
                }
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                }
            }
        }
    }
}
