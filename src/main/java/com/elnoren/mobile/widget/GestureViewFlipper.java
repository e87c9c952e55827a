/*
 * A ViewFlipper that changes pages on horizontal swipes. The intercept and touch handlers record
 * the press point and switch to dragging once horizontal travel passes touchSlop and beats the
 * vertical travel. On release, a drag long enough moves to the previous or next child through
 * setCurrentItem. setCurrentItem picks slide animations by direction and reports the page.
 * Listeners on the incoming animations move scrollState to settling and back to idle, and down,
 * move and up messages go to an optional GestureHandler.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.elnoren.mobile.R;
import com.gartetor.util.Logger2;

public class GestureViewFlipper extends ViewFlipper {

    private static final String TAG = "GestureViewFlipper";
    private Animation slideInRight;
    private Animation slideInLeft;
    private Animation slideOutLeft;
    private Animation slideOutRight;

    // 按下时在屏幕上的坐标
    private float downX;
    private float downY;

    // 表示一次触屏事件为拖动的最小范围
    private int touchSlop = 50;

    /**
     * Kept in step by the setDisplayedChild override, so it also follows pages changed by calling
     * setDisplayedChild directly.
     */
    private int currentIndex;

    private PageChangeListener pageChangeListener;
    private GestureHandler gestureHandler;


    public GestureViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations(context);
    }

    public GestureViewFlipper(Context context) {
        super(context);
        initAnimations(context);
    }

    private void initAnimations(Context context) {

        slideInRight = AnimationUtils.loadAnimation(getContext(), R.anim.slide_alpha_in_right);
        slideOutLeft = AnimationUtils.loadAnimation(getContext(), R.anim.slide_alpha_out_left);
        slideInLeft = AnimationUtils.loadAnimation(getContext(), R.anim.slide_alpha_in_left);
        slideOutRight = AnimationUtils.loadAnimation(getContext(), R.anim.slide_alpha_out_right);

        slideInRight.setDuration(500);
        slideInLeft.setDuration(500);
        slideOutRight.setDuration(500);
        slideOutLeft.setDuration(500);

        // Only the incoming animations report state, so scrollState is SCROLL_SETTLING from the
        // moment a slide starts until it ends.
        slideInRight.setAnimationListener(new ScrollStateAnimationListener());
        slideInLeft.setAnimationListener(new ScrollStateAnimationListener());
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
    }

    public void setCurrentItem(int index, boolean useAnimation) {
        Logger2.debug(TAG, "setCurrentItem " + index);
        // An index past either end, such as a swipe beyond the last page, changes nothing except
        // returning the state to idle.
        if (index < 0 || index >= this.getChildCount() || this.getChildCount() == 0) {
            this.setScrollState(SCROLL_IDLE);
            return;
        }

        // Reselecting the current page or asking for no animation clears both animations, so the
        // child switches at once.
        if (index == currentIndex || !useAnimation) {
            setInAnimation(null);
            setOutAnimation(null);
        } else if (index > currentIndex) {
            setInAnimation(slideInRight);
            setOutAnimation(slideOutLeft);
        } else if (index < currentIndex) {
            setInAnimation(slideInLeft);
            setOutAnimation(slideOutRight);
        }

        this.setDisplayedChild(index);
        if (pageChangeListener == null) {
            return;
        }
        pageChangeListener.onPageSelected(index);
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        super.setDisplayedChild(whichChild);
        this.currentIndex = whichChild;
    }

    public int getCurrentItem() {
        return currentIndex;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used, so the movement measured does not change when the view
        // itself moves; the values are cut to whole pixels.
        float rawX = (int) event.getRawX();
        float rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (null != gestureHandler) {
                    gestureHandler.sendEmptyMessage(GestureHandler.MSG_DOWN);
                }
                downX = rawX;
                downY = rawY;
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) Math.abs(downX - rawX);
                int moveY = (int) Math.abs(downY - rawY);
                // Vertical moves past the slop are only reported to the handler; they do not
                // change the scroll state.
                if (moveY > moveX && moveY > touchSlop
                        && null != gestureHandler) {
                    gestureHandler.sendEmptyMessage(GestureHandler.MSG_MOVE);
                }
                if (moveX > touchSlop && moveX > moveY) {
                    setScrollState(SCROLL_DRAGGING);
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (null != gestureHandler) {
                    gestureHandler.sendEmptyMessage(GestureHandler.MSG_UP);
                }

                // 拖动的水平距离
                int distanceX = (int) Math.abs(rawX - downX);
                int distanceY = (int) Math.abs(rawY - downY);
                // Example: press at x 300, release at x 200. That is 100 px, above the slop of 50,
                // with rawX below downX, so the flipper goes to the next page; moving right goes
                // to the previous one.
                if (distanceX > touchSlop && distanceX > distanceY
                        && scrollState == SCROLL_DRAGGING) {
                    if (rawX > downX) {
                        setCurrentItem(currentIndex - 1, true);
                    } else {
                        setCurrentItem(currentIndex + 1, true);
                    }
                } else if (scrollState == SCROLL_DRAGGING) {
                    setScrollState(SCROLL_IDLE);
                }
                break;
        }
        // Always returns true so this view keeps receiving the rest of each gesture once it sees
        // ACTION_DOWN.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Once a drag or settle is under way, every later move is taken from the children.
        if (action == MotionEvent.ACTION_MOVE && scrollState != SCROLL_IDLE) {
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) Math.abs(downX - ev.getRawX());
                int moveY = (int) Math.abs(downY - ev.getRawY());
                if (moveX > touchSlop && moveX > moveY) {
                    setScrollState(SCROLL_DRAGGING);
                } else if (moveY > moveX && moveY > touchSlop) {
                }
                break;

            default:
                break;
        }
        // Returning true from the first horizontal drag past the slop sends the rest of the
        // gesture to onTouchEvent instead of the child.
        return scrollState != SCROLL_IDLE;
    }


    /**
     * 滑动状态发生变化
     */
    private void setScrollState(int newState) {
        // The state is written only when it actually changes.
        if (scrollState == newState) {
            return;
        }
        scrollState = newState;
    }

    private int scrollState = SCROLL_IDLE;

    /**
     * 空闲状态
     */
    public static final int SCROLL_IDLE = 0;
    /**
     * 手指拖拽状态
     */
    public static final int SCROLL_DRAGGING = 1;
    /**
     * 自动滚动状态
     */
    public static final int SCROLL_SETTLING = 2;

    class ScrollStateAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            setScrollState(SCROLL_SETTLING);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            setScrollState(SCROLL_IDLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // NOOP
        }

    }

    public PageChangeListener getPageChangeListener() {
        return pageChangeListener;
    }

    public void setPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public GestureHandler getGestureHandler() {
        return gestureHandler;
    }

    public void setGestureHandler(GestureHandler gestureHandler) {
        this.gestureHandler = gestureHandler;
    }

    /**
     * View页面改变接口
     */
    public static interface PageChangeListener {

        void onPageSelected(int position);
    }

    /**
     * 触屏事件处理
     */
    public static class GestureHandler extends Handler {
        public static final int MSG_DOWN = 1;
        public static final int MSG_UP = 2;
        public static final int MSG_MOVE = 3;
    }
}
