/*
 * Static wrappers over android.util.Log: three names log at error level, three at debug and one at
 * info, and each passes the message through String.valueOf so a null message is logged as the text
 * null.
 */
package com.elnoren.email.utils;

import android.util.Log;

/**
 * 邮件模块日志工具
 */
public class LogUtils2 {

    private LogUtils2() {
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
