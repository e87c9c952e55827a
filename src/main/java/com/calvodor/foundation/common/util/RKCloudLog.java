/*
 * Keeps three static settings and sends every level method into log(priority, tag, info, tr). That
 * method filters by priority, appends any stack trace, writes the line and then hands it to the
 * callback, so a setter change applies from the next line logged.
 */
package com.calvodor.foundation.common.util;

import android.content.Context;
import android.util.Log;

import com.calvodor.sdkbase.interfaces.RKCloudLogCallBack;

/**
 * The SDK's one log class. Every line goes to android.util.Log; verbose, debug and info lines only
 * while debug is on. A registered RKCloudLogCallBack also receives each line that is written.
 */
public class RKCloudLog {
    /**
     * Off by default, so lines below WARN are dropped until setDebug(true) is called.
     */
    private static boolean debug = false;
    private static Context context;
    private static RKCloudLogCallBack logCallBack;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void setRKCloudLogCallBack(RKCloudLogCallBack callBack) {
        logCallBack = callBack;
    }

    public static void v(String tag, String info) {
        log(Log.VERBOSE, tag, info, null);
    }

    public static void d(String tag, String info) {
        log(Log.DEBUG, tag, info, null);
    }

    public static void i(String tag, String info) {
        log(Log.INFO, tag, info, null);
    }

    public static void w(String tag, String info) {
        log(Log.WARN, tag, info, null);
    }

    public static void w(String tag, String info, Throwable tr) {
        log(Log.WARN, tag, info, tr);
    }

    public static void e(String tag, String info) {
        log(Log.ERROR, tag, info, null);
    }

    public static void e(String tag, String info, Throwable tr) {
        log(Log.ERROR, tag, info, tr);
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    public static void log(int priority, String tag, String info) {
        log(priority, tag, info, null);
    }

    public static void log(int priority, String tag, String info, Throwable tr) {
        // Android priorities rise from VERBOSE 2 through DEBUG 3 and INFO 4 to WARN 5. With debug
        // off a DEBUG line returns here, while a WARN or ERROR line goes on.
        if (!debug && priority < Log.WARN) {
            return;
        }
        String msg = info;
        if (tr != null) {
            // The trace follows a newline, e.g. info "x" with an exception gives "x", a line
            // break, then the trace.
            msg = info + '\n' + getStackTraceString(tr);
        }
        // Log.println rejects a null message, so null info is written as the text "null". The
        // callback still receives the original null.
        Log.println(priority, tag, msg == null ? "null" : msg);
        // Read once into a local so that a concurrent setRKCloudLogCallBack(null) cannot clear it
        // between the check and the call.
        RKCloudLogCallBack callBack = logCallBack;
        if (callBack != null) {
            callBack.onLog(priority, tag, msg);
        }
    }
}
