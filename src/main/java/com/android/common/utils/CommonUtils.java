package com.android.common.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Guards against double taps: isFastClick tells whether the previous click of the same kind came
 * less than the interval ago. Each call counts as a click.
 */
public class CommonUtils {

    private static final long DEFAULT_INTERVAL = 500L;
    private static final String ANY_CLICK = "";

    private static final Map<String, Long> lastClickTimes = new HashMap<String, Long>();

    public static boolean isFastClick() {
        return isFastClick(ANY_CLICK, DEFAULT_INTERVAL);
    }

    public static boolean isFastClick(long interval) {
        return isFastClick(ANY_CLICK, interval);
    }

    /** Same as isFastClick(), but clicks are timed separately for each key. */
    public static boolean isFastClick(String key) {
        return isFastClick(key, DEFAULT_INTERVAL);
    }

    private static synchronized boolean isFastClick(String key, long interval) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClickTimes.put(key, now);
        return last != null && now - last < interval;
    }
}
