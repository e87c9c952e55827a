/*
 * Activity base that wraps its window in a SwipeBackLayout so a swipe gesture closes it, and lets
 * subclasses pick how swiping is triggered.
 */
package com.elnoren.core;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.elnoren.core.widget.SwipeBackLayout;

/**  
 * 封装了手势滑动的Activity基类
 */

public class BaseSwipeActivity extends LegacyFragmentActivity implements SwipeBackLayout.OnSwipeBackListener {
    protected SwipeBackLayout swipeBackLayout;

    public static final int MODE_FORBID_SLIDE = 0;
    public static final int MODE_NO_EDGE = 1;
    public static final int MODE_EDGE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated without a parent and then handed this activity, so subclasses
        // must call super.onCreate before they touch swipeBackLayout.
        swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.swipe_back_layout, null);
        swipeBackLayout.attachToActivity(this);
    }

    @Override
    public void onSwipeBack() {
        // The subclass hook runs first; finish is skipped if the activity is already finishing, so
        // a repeated swipe callback does not finish it twice.
        beforeFinish();

        if (!isFinishing())
            finish();
    }

    protected void beforeFinish() {

    }

    public void setSwipeMode(int mode) {
        // Does nothing before onCreate has created the layout; a mode other than the three
        // constants is ignored.
        if (swipeBackLayout == null)
            return;
        if (mode == MODE_FORBID_SLIDE)
            swipeBackLayout.setForbidSlide(true);
        else if (mode == MODE_NO_EDGE) {
            swipeBackLayout.setScreenEdge(false);
            swipeBackLayout.setForbidSlide(false);
        } else if (mode == MODE_EDGE) {
            swipeBackLayout.setForbidSlide(false);
            swipeBackLayout.setScreenEdge(true);
        }
    }

}
