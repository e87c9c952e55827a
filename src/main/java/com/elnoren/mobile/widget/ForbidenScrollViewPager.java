package com.elnoren.mobile.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off (pages then change only through
 * setCurrentItem). With expenseOnTouch set, a pager that does not swipe still consumes the touches
 * that reach it, so they do not go on to the views behind.
 */
public class ForbidenScrollViewPager extends ViewPager {

    private boolean forbidenScroll;
    private boolean expenseOnTouch;

    public ForbidenScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForbidenScroll(boolean forbidenScroll) {
        this.forbidenScroll = forbidenScroll;
    }

    public void setExpenseOnTouch(boolean expenseOnTouch) {
        this.expenseOnTouch = expenseOnTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (forbidenScroll) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (forbidenScroll) {
            return expenseOnTouch;
        }
        return super.onTouchEvent(ev);
    }
}
