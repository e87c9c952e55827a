/*
 * Activity base that wraps every layout set by resource id in a SwipeBackLayout. A completed swipe
 * triggers onBackPressed. A swipe may start only when canSwipeBack returns true, which it does not
 * by default. Any change of swipe state hides the soft keyboard. setSwipeEnabled and setSwipeEdge
 * act on the layout created in setContentView, so they must be called after it.
 */
package com.elnoren.mobile.app;

import android.view.LayoutInflater;
import android.view.View;

import com.gartetor.widget.SwipeBackLayout;

public class SwipeBackActivity extends BaseActivity2 {

    private SwipeBackLayout swipeBackLayout;

    /**
     * Only onStateChanged acts, hiding the keyboard whenever the swipe state changes; the other
     * two callbacks are left empty.
     */
    private SwipeBackLayout.SwipeListener swipeListener = new SwipeBackLayout.SwipeListener() {

        @Override
        public void onEdgeTouch(int direction) {
            //do nothing
        }

        @Override
        public void onSwipeProgress(float fractionAnchor) {
            //do nothing
        }

        @Override
        public void onStateChanged(int state) {

            //hide input method while swiping back
            hideSoftInput();
        }
    };

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent, because the view is handed to the swipe layout rather than
        // attached here.
        View rootView = LayoutInflater.from(this).inflate(layoutResID, null);

        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.init();
        swipeBackLayout.setOnGestureCallback(new SwipeBackLayout.OnGestureCallback() {
            @Override
            public boolean canSwipe() {
                // Checked by the layout on each gesture, so subclasses can turn swiping on and off
                // by overriding canSwipeBack.
                return canSwipeBack();
            }
        });
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                onBackPressed();
            }
        });
        swipeBackLayout.addSwipeListener(swipeListener);
        swipeBackLayout.setEdgeOrientation(1);

        // Calls the View overload of setContentView with the wrapped layout, so this method does
        // not call itself.
        setContentView(swipeBackLayout.attachContent(rootView));
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public void setSwipeEnabled(boolean enable) {
        swipeBackLayout.setEnableGesture(enable);
    }

    public void setSwipeEdge(int edgeFlag) {
        swipeBackLayout.setEdgeOrientation(edgeFlag);
    }

    /**
     * Subclasses return true to allow swipe-back.
     */
    public boolean canSwipeBack() {
        return false;
    }
}
