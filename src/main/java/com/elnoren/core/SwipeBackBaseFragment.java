/*
 * Fragment base that wraps a subclass's content view in a SwipeBackLayout and pops the fragment
 * back stack when a swipe back completes. Subclasses supply their content through
 * createContentView instead of onCreateView, and once the view exists they can change how swiping
 * starts with setSwipeMode.
 */
package com.elnoren.core;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.core.widget.SwipeBackLayout;

public abstract class SwipeBackBaseFragment extends LegacyFragment implements SwipeBackLayout.OnSwipeBackListener {
    protected SwipeBackLayout swipeBackLayout;

    public static final int MODE_FORBID_SLIDE = 0;
    public static final int MODE_NO_EDGE = 1;
    public static final int MODE_EDGE = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is built once and reused on later onCreateView calls, so createContentView
        // runs only the first time. If it returns null, this fragment is not registered as the
        // layout's listener, and the layout is returned empty.
        if (null == swipeBackLayout) {
            swipeBackLayout = (SwipeBackLayout) inflater.inflate(R.layout.swipe_back_layout, null);
            View contentView = createContentView(inflater, container, savedInstanceState);
            if (swipeBackLayout != null && contentView != null) {
                swipeBackLayout.setCallBackListener(this);
                swipeBackLayout.addView(contentView);
            }
        }
        return swipeBackLayout;
    }

    public abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    @Override
    public void onSwipeBack() {
        beforeFinish();
        // Pops only while isUnavailable() returns false.
        if (!isUnavailable())
            this.getFragmentManager().popBackStack();
    }

    protected void beforeFinish() {

    }

    /**
     * 设置滑动模式：MODE_NO_EDGE/MODE_EDGE/MODE_FORBID_SLIDE，
     * 需要在onCreateView后使用
     */
    public void setSwipeMode(int mode) {
        // Before onCreateView this is a no-op; values other than the three modes are ignored.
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
