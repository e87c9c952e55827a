/*
 * Fragment activity base that inflates a SwipeBackLayout and registers itself as its listener; a
 * swipe calls beforeFinish and then finishes. setSwipeMode maps three modes onto the layout's
 * slide and screen-edge settings.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.mobile.R;
import com.elnoren.core.widget.SwipeBackLayout;

/**
 * 支持左右滑关闭界面的Activity,子类可重写beforeFinish(不重写也行).
 */
public class SwipeBackBaseActivity extends LegacyFragmentActivity  implements SwipeBackLayout.OnSwipeBackListener {
    protected SwipeBackLayout swipeBackLayout;

    /**
     * MODE_FORBID_SLIDE turns swiping off, MODE_NO_EDGE allows it without the screen-edge setting,
     * MODE_EDGE allows it with that setting.
     */
    public static final int MODE_FORBID_SLIDE = 0;
    public static final int MODE_NO_EDGE = 1;
    public static final int MODE_EDGE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.base_swipe_back_layout,
                null);
        swipeBackLayout.setCallBackListener(this);
    }

    @Override
    public void onSwipeBack() {
        beforeFinish();
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Does nothing before onCreate, when the layout is still null, or for a value that matches
     * none of the three modes.
     */
    public void setSwipeMode(int swipeMode) {
        if (swipeBackLayout == null) {
            return;
        }

        if (swipeMode == MODE_FORBID_SLIDE) {
            // Forbidding the slide leaves the screen-edge setting as it was.
            swipeBackLayout.setForbidSlide(true);
        } else if (swipeMode == MODE_NO_EDGE) {
            swipeBackLayout.setScreenEdge(false);
            swipeBackLayout.setForbidSlide(false);
        } else if (swipeMode == MODE_EDGE) {
            swipeBackLayout.setForbidSlide(false);
            swipeBackLayout.setScreenEdge(true);
        }
    }

    protected void beforeFinish() {
    }
}
