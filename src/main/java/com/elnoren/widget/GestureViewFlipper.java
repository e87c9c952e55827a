/*
 * Turns horizontal swipes on a ViewFlipper into page changes with slide animations.
 * onInterceptTouchEvent records the down point and, once a horizontal drag passes the slop, sets
 * the flipping state so the rest of the gesture reaches onTouchEvent, which flips one page through
 * setCurrentItem on release. The scroll state is shared with the animation listener, which marks
 * it moving during an incoming slide and idle when it ends. An optional GestureHandler receives
 * down, up and vertical-drag messages.
 */
package com.elnoren.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.elnoren.core.ResourceUtil;

/**
 * 翻页问题
 */
public class GestureViewFlipper extends ViewFlipper
{
    private static final String TAG = GestureViewFlipper.class.getSimpleName();

    private float mLastX;
    private float mLastY;

    /**
     * Minimum travel in pixels before a drag counts; a 60-pixel horizontal drag larger than its
     * vertical part starts flipping, a 40-pixel one does not.
     */
    private int mTouchSlop = 50;
    /**
     * Any value but idle makes onInterceptTouchEvent take every move event from the children.
     */
    private int mScrollState = SCROLL_STATE_IDLE;
    private int mCurItem;
    private OnViewFlipperPageChangeListener mPageChangeListener;
    private GestureHandler gestureHandler;

    // 过度的对象
    private Animation leftInAnim;
    private Animation leftOutAnim;
    private Animation rightInAnim;
    private Animation rightOutAnim;

    public GestureViewFlipper(Context context)
    {
        super(context);
        initView(context);
    }

    public GestureViewFlipper(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context)
    {
        // Animations are found by resource name through ResourceUtil, and each duration is then
        // forced to 250 ms.
        rightInAnim = AnimationUtils.loadAnimation(getContext(),
                ResourceUtil.getResourceId(context, "anim", "slide_alpha_in_right"));
        leftOutAnim = AnimationUtils.loadAnimation(getContext(),
                ResourceUtil.getResourceId(context, "anim", "slide_alpha_out_left"));

        leftInAnim = AnimationUtils.loadAnimation(getContext(),
                ResourceUtil.getResourceId(context, "anim", "slide_alpha_in_left"));
        rightOutAnim = AnimationUtils.loadAnimation(getContext(),
                ResourceUtil.getResourceId(context, "anim", "slide_alpha_out_right"));

        rightInAnim.setDuration(250);
        leftInAnim.setDuration(250);
        rightOutAnim.setDuration(250);
        leftOutAnim.setDuration(250);

        // Only the incoming animations carry the listener, so the scroll state follows the new
        // page's slide-in.
        rightInAnim.setAnimationListener(new MoveAnimListener());
        leftInAnim.setAnimationListener(new MoveAnimListener());
    }

    @Override
    public void removeAllViews()
    {
        super.removeAllViews();
    }

    /**
     * 跳转到指定的页码
     *
     * @param item
     * @param smoothScroll
     */
    public void setCurrentItem(int item, boolean smoothScroll)
    {
        Log.e(TAG, "setCurrentItem " + item);

        // Out-of-range targets, such as -1 after a right swipe on the first page, only reset the
        // state to idle; the page and the listener stay untouched.
        if (item < 0 || item >= getChildCount() || getChildCount() == 0)
        {
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }

        // Forward slides the new page in from the right, back from the left; a same-page or
        // non-smooth change clears both animations so the switch is instant.
        if (item != mCurItem && smoothScroll)
        {
            if (item > mCurItem)
            {
                setInAnimation(rightInAnim);
                setOutAnimation(leftOutAnim);
            }
            else if (item < mCurItem)
            {
                setInAnimation(leftInAnim);
                setOutAnimation(rightOutAnim);
            }
        }
        else
        {
            setInAnimation(null);
            setOutAnimation(null);
        }

        setDisplayedChild(item);
        if (mPageChangeListener != null)
            mPageChangeListener.onPageSelected(item);
    }

    /**
     * Overrides the superclass so every change of the shown child, including calls that bypass
     * setCurrentItem, updates mCurItem.
     */
    public void setDisplayedChild(int whichChild)
    {
        super.setDisplayedChild(whichChild);
        mCurItem = whichChild;
    }

    public int getCurrentItem()
    {
        return mCurItem;
    }

    /**
     * Always returns true, keeping the rest of the gesture here once it arrives.
     */
    public boolean onTouchEvent(MotionEvent ev)
    {
        int action = ev.getAction();

        float x = (int) ev.getRawX();
        float y = (int) ev.getRawY();
        switch (action)
        {
        case MotionEvent.ACTION_DOWN:
            Log.i(TAG, "onTouchEvent ACTION_DOWN:" + x + ", " + y);
            if (gestureHandler != null)
            {
                gestureHandler.sendEmptyMessage(GestureHandler.ACTION_DOWN);
            }

            mLastX = x;
            mLastY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            Log.i(TAG, "onTouchEvent ACTION_MOVE:" + x + ", " + y);
            // Distances are measured from the down point, so they grow through the drag.
            int deltaX = (int) Math.abs(mLastX - x);
            int deltaY = (int) Math.abs(mLastY - y);
            // A mainly vertical drag past the slop reports MOVE_ENOUGH_Y only while child index 2
            // is shown, and can fire on every such move event.
            if (deltaY > deltaX && deltaY > mTouchSlop && gestureHandler != null && mCurItem == 2)
            {
                gestureHandler.sendEmptyMessage(GestureHandler.MOVE_ENOUGH_Y);
            }

            if (deltaX > mTouchSlop && deltaX > deltaY)
            {
                setScrollState(SCROLL_STATE_FLIPPING);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (gestureHandler != null)
            {
                gestureHandler.sendEmptyMessage(GestureHandler.ACTION_UP);
            }
            Log.i(TAG, "onTouchEvent ACTION_UP:" + x + ", " + y);
            // Example: down at x=300, up at x=180 gives 120 > 50, so in the flipping state the
            // next page is shown; a rightward drag goes back a page instead.
            int deltaX2 = (int) Math.abs(x - mLastX);
            int deltaY2 = (int) Math.abs(y - mLastY);
            if (deltaX2 > mTouchSlop && deltaX2 > deltaY2 && mScrollState == SCROLL_STATE_FLIPPING)
            {
                if (x > mLastX)
                {
                    setCurrentItem(mCurItem - 1, true);
                }
                else
                {
                    setCurrentItem(mCurItem + 1, true);
                }
            }
            else if (mScrollState == SCROLL_STATE_FLIPPING)
            {
                setScrollState(SCROLL_STATE_IDLE);
            }
            break;
        default:
            break;
        }
        return true;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        final int action = ev.getAction();
        // While flipping or moving, moves are intercepted at once without updating coordinates.
        if (action == MotionEvent.ACTION_MOVE && mScrollState != SCROLL_STATE_IDLE)
        {
            return true;
        }

        float x = ev.getRawX();
        float y = ev.getRawY();
        switch (action)
        {
        case MotionEvent.ACTION_DOWN:
            mLastX = x;
            mLastY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            int deltaX = (int) Math.abs(mLastX - x);
            int deltaY = (int) Math.abs(mLastY - y);
            // Crossing the slop here makes the return below true, so the current move is already
            // intercepted.
            if (deltaX > mTouchSlop && deltaX > deltaY)
            {
                setScrollState(SCROLL_STATE_FLIPPING);
            }
            break;
        default:
            break;
        }
        return mScrollState == SCROLL_STATE_IDLE ? false : true;
    }

    /**
     * 正常 翻页中 移动中
     *
     * @param state
     */
    private void setScrollState(int state)
    {
        if (mScrollState == state)
            return;

        mScrollState = state;
    }

    public OnViewFlipperPageChangeListener getPageChangeListener()
    {
        return mPageChangeListener;
    }

    public void setPageChangeListener(OnViewFlipperPageChangeListener pageChangeListener)
    {
        this.mPageChangeListener = pageChangeListener;
    }

    ////////////////////////////////////////// inner class////////////////////////////////////////////

    public interface OnViewFlipperPageChangeListener
    {
        void onPageSelected(int position);
    }

    // 滚动模式 空闲 翻页 移动
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_FLIPPING = 1;
    /**
     * SCROLL_STATE_MOVING is set only by MoveAnimListener while a slide-in runs.
     */
    public static final int SCROLL_STATE_MOVING = 2;

    public GestureHandler getGestureHandler()
    {
        return gestureHandler;
    }

    public void setGestureHandler(GestureHandler gestureHandler)
    {
        this.gestureHandler = gestureHandler;
    }

    /**
     * Callers subclass this and pass it to setGestureHandler; onTouchEvent sends these codes as
     * empty messages.
     */
    public static class GestureHandler extends Handler
    {
        public static final int ACTION_DOWN = 1;
        public static final int ACTION_UP = 2;
        public static final int MOVE_ENOUGH_Y = 3;
    }

    class MoveAnimListener implements Animation.AnimationListener
    {
        public void onAnimationEnd(Animation animation)
        {
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }

        public void onAnimationRepeat(Animation animation)
        {
            return;
        }

        public void onAnimationStart(Animation animation)
        {
            setScrollState(SCROLL_STATE_MOVING);
            return;
        }
    }
}
