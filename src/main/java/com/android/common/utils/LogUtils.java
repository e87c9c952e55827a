/*
 * Wrappers over android.util.Log that write every message under the one tag "common".
 */
package com.android.common.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "common";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
