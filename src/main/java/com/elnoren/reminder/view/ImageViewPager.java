/*
 * ViewPager with two switches. noTouch makes it ignore touch gestures entirely, and a false
 * canScroll turns scrollTo into a no-op, which freezes the page offset whatever asks it to move.
 */
package com.elnoren.reminder.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ImageViewPager extends ViewPager {

    private boolean canScroll = true;
    private boolean noTouch = false;

    public ImageViewPager(Context context) {
        super(context);
    }

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (noTouch) {
                return false;
            }
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noTouch) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void scrollTo(int x, int y) {
        // While this is false, every call through scrollTo is dropped and the pager keeps its
        // current offset.
        if (canScroll) {
            super.scrollTo(x, y);
        }
    }
    
    public void setCanScroll(boolean aCanScroll) {
        this.canScroll = aCanScroll;
    }
    
    public void setNoTouch(boolean aNoTouch) {
        this.noTouch = aNoTouch;
    }
}
