/*
 * Shows short and long toasts through one shared static Toast, reusing it for new text instead of
 * creating a toast per call. The centered flag records whether the shared toast was last given
 * center gravity, and needsNewToast discards such a toast before any non-centered call.
 */
package com.elnoren.email.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
    private static Toast toast;
    private static boolean centered;

    /**
     * Returns true when a toast must be created. After a centered toast it is cancelled and
     * dropped, so the next plain toast does not keep center gravity; e.g. showCenteredToast then
     * showToast yields a fresh toast in the default position.
     */
    private static boolean needsNewToast() {
        if (toast != null && centered) {
            toast.cancel();
            toast = null;
        }
        // Cleared here because every non-centered call passes through this method.
        centered = false;
        return toast == null;
    }

    public static void showToast(Context context, String message) {
        if (context == null) return;
        if (needsNewToast()) {
            // The application context keeps the static toast from holding a reference to an
            // activity.
            toast = Toast.makeText(context.getApplicationContext(), message,
                    Toast.LENGTH_SHORT);
        } else {
            // Reuse the shared toast with the new text and the short length.
            toast.setText(message);
            toast.setDuration(Toast.LENGTH_SHORT);
        }

        toast.show();
    }

    public static void showToastRes(Context context, int resId) {
        if (context == null) return;
        if (needsNewToast()) {
            toast = Toast.makeText(context.getApplicationContext(), context.getApplicationContext().getString(resId), Toast.LENGTH_SHORT);
        } else {
            toast.setText(context.getApplicationContext().getString(resId));
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public static void showLongToast(Context context, String message) {
        if (context == null) return;
        if (needsNewToast()) {
            toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
        } else {
            toast.setText(message);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }

    public static void showLongToastRes(Context context, int resId) {
        if (context == null) return;
        if (needsNewToast()) {
            toast = Toast.makeText(context.getApplicationContext(), context.getApplicationContext().getString(resId), Toast.LENGTH_LONG);
        } else {
            toast.setText(context.getApplicationContext().getString(resId));
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }

    /**
     * Skips needsNewToast, so any existing toast, short or long, is reused and moved to the center
     * with short duration.
     */
    public static void showCenteredToast(Context context, int resId){

        if (context == null) return;
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), context.getApplicationContext().getString(resId), Toast.LENGTH_SHORT);
            // The shared toast is marked centered, so the next non-centered call makes a
            // fresh one.
            toast.setGravity(Gravity.CENTER, 0, 0);
        }else{
            toast.setText(context.getApplicationContext().getString(resId));
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        centered = true;
        toast.show();

    }
}
