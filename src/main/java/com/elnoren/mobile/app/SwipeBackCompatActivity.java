/*
 * Same swipe-back wrapping as SwipeBackActivity, on a SoftKeyboardActivity base. A completed swipe
 * calls onBackPressed, and a swipe may start only when canSwipeBack allows it. No swipe listener
 * is added here, so a swipe does not hide the keyboard.
 */
package com.elnoren.mobile.app;

import android.view.LayoutInflater;
import android.view.View;

import com.gartetor.widget.SwipeBackLayout;

public class SwipeBackCompatActivity extends SoftKeyboardActivity {

    private SwipeBackLayout swipeBackLayout;

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent, because the view is placed inside the swipe layout instead.
        View rootView = LayoutInflater.from(this).inflate(layoutResID, null);

        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.init();
        swipeBackLayout.setOnGestureCallback(new SwipeBackLayout.OnGestureCallback() {
            @Override
            public boolean canSwipe() {
                return canSwipeBack();
            }
        });
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                onBackPressed();
            }
        });

        // Hands the wrapped view to the View overload of setContentView, which avoids recursion
        // into this method.
        setContentView(swipeBackLayout.attachContent(rootView));
    }

    /**
     * Returns the swipe layout, or null before setContentView has run.
     */
    public SwipeBackLayout findContentView() {
        return swipeBackLayout;
    }

    public void setSwipeEnabled(boolean enable) {
        swipeBackLayout.setEnableGesture(enable);
    }

    public void setSwipeEdge(int edgeFlag) {
        swipeBackLayout.setEdgeOrientation(edgeFlag);
    }

    /**
     * Swiping stays off unless a subclass overrides this to return true.
     */
    public boolean canSwipeBack() {
        return false;
    }
}
