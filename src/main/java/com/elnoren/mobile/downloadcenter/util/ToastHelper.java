/*
 * Shows the message briefly as a toast. Toast.makeText needs a thread with a Looper, normally the
 * main thread.
 */
package com.elnoren.mobile.downloadcenter.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for the download center.
 */
public class ToastHelper {

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
