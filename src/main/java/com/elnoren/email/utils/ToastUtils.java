package com.elnoren.email.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * A single shared Toast is reused, so a new message replaces the one on screen instead of
 * stacking. The application context avoids holding on to an Activity.
 */
public class ToastUtils {
    private static Toast toast;

    public static void showToast(Context context, String message) {
        if (context == null) return;
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), message,
                    Toast.LENGTH_SHORT);
        } else {
            // Once created, the toast keeps the length and gravity it was created with, so a later
            // call asking for a different length gets the old one.
            toast.setText(message);
        }

        toast.show();
    }

    public static void showToastRes(Context context, int resId) {
        if (context == null) return;
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), context.getApplicationContext().getString(resId), Toast.LENGTH_SHORT);
        } else {
            toast.setText(context.getApplicationContext().getString(resId));
        }
        toast.show();
    }

    public static void showLongToast(Context context, String message) {
        if (context == null) return;
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    public static void showLongToastRes(Context context, int resId) {
        if (context == null) return;
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), context.getApplicationContext().getString(resId), Toast.LENGTH_LONG);
        } else {
            toast.setText(context.getApplicationContext().getString(resId));
        }
        toast.show();
    }

    public static void showCenteredToast(Context context, int resId){

        if (context == null) return;
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), context.getApplicationContext().getString(resId), Toast.LENGTH_SHORT);
            // The gravity stays on the shared toast, so later non-centered calls also show
            // centered.
            toast.setGravity(Gravity.CENTER, 0, 0);
        }else{
            toast.setText(context.getApplicationContext().getString(resId));
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();

    }
}
