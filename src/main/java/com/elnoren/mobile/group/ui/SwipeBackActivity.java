/*
 * Activity base that inflates a SwipeBackLayout and registers itself as its listener, so a swipe
 * calls beforeFinish and then finishes the activity.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.elnoren.core.LegacyActivity;
import com.elnoren.mobile.R;
import com.elnoren.core.widget.SwipeBackLayout;

/**
 * 支持左右滑关闭界面的Activity,子类可重写beforeFinish(不重写也行).
 */
public class SwipeBackActivity extends LegacyActivity implements SwipeBackLayout.OnSwipeBackListener {
    protected SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.base_swipe_back_layout,
                null);
        swipeBackLayout.setCallBackListener(this);
    }

    /**
     * Only valid after onCreate, since swipeBackLayout is created there.
     */
    protected void setSlideForbidden(boolean forbidden) {
        swipeBackLayout.setForbidSlide(forbidden);
    }

    @Override
    public void onSwipeBack() {
        beforeFinish();
        // Skips finish when beforeFinish has already finished the activity.
        if (!isFinishing()) {
            finish();
        }
    }

    protected void beforeFinish() {
    }
}
