/*
 * Base click listener that passes a click to onSafeClick only when more than interval milliseconds
 * have gone by since the last click it passed on.
 */
package com.elnoren.email.utils;

import android.view.View;

import java.util.Calendar;

/**
 *  描述：防抖动点击事件
 */

public abstract class DebouncedClickListener implements View.OnClickListener {
    // 默认时间间隔
    public static final int DEFAULT_INTERVAL_MS = 1000;
    public static final int DEFAULT_CLICK_LIMIT = 10;

    private long lastClickTime=0;
    private int interval = DEFAULT_INTERVAL_MS;

    public DebouncedClickListener(){
        this(DEFAULT_INTERVAL_MS);
    }

    public DebouncedClickListener(int interval){
        this.interval = interval;
    }

    /**
     * 每次点击时间间隔大于 interval 才触发点击回调
     * @param v View
     */
    @Override
    public void onClick(View v) {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        // The test is strictly greater. With interval 1000, a click 1000 ms after the last
        // accepted one is dropped and one at 1001 ms passes. Dropped clicks leave lastClickTime
        // alone, and the first click always passes because lastClickTime starts at 0.
        if (now - lastClickTime > interval){
            lastClickTime = now;
            onSafeClick(v);
        }
    }

    public abstract void onSafeClick(View v);

}
