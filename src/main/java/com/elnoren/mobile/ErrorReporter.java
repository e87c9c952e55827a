package com.elnoren.mobile;

import android.util.Log;

/**
 * Records unexpected states the app wants to know about (a note that failed to update, a cache
 * clean-up) in the log, with the stack of where they were reported.
 */
public class ErrorReporter {

    private static final String TAG = "ErrorReporter";
    private static final ErrorReporter instance = new ErrorReporter();

    private ErrorReporter() {
    }

    public static ErrorReporter getInstance() {
        return instance;
    }

    public void report(Throwable throwable) {
        Log.e(TAG, throwable.getMessage(), throwable);
    }
}
