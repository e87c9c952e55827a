/*
 * Activity base that wraps its window in a SwipeBackLayout and finishes the activity when a swipe
 * back completes.
 */
package com.elnoren.core;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.elnoren.core.widget.SwipeBackLayout;

public class SwipeBackActivity extends LegacyActivity implements SwipeBackLayout.OnSwipeBackListener {
    protected SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.swipe_back_layout, null);
        swipeBackLayout.attachToActivity(this);
    }

    /**
     * 设置是否禁止触摸滑动
     */
    protected void setSlideForbidden(boolean forbid) {
        // swipeBackLayout exists only after onCreate, so this must not be called before then.
        swipeBackLayout.setForbidSlide(forbid);
    }

    @Override
    public void onSwipeBack() {
        // The hook runs first; finish is skipped if the activity is already finishing.
        beforeFinish();

        if (!isFinishing())
            finish();
    }

    protected void beforeFinish() {

    }

}
