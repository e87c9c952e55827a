package com.elnoren.mobile.downloadcenter.file;

import android.util.Log;

/**
 * Logcat output of the download center, under the tag "DownloadCenter" with the caller's tag in
 * front of each message.
 */
public class DownloadLogger {

    private static final String TAG = "DownloadCenter";

    public static void debug(String tag, String message) {
        Log.d(TAG, tag + ": " + message);
    }

    public static void error(String tag, String message) {
        Log.e(TAG, tag + ": " + message);
    }

    public static void error(String tag, String message, Throwable e) {
        Log.e(TAG, tag + ": " + message, e);
    }
}
