package com.elnoren.mobile.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts screens from any context: outside an activity the intent gets FLAG_ACTIVITY_NEW_TASK.
 */
public class ActivityLauncher {

    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Activity activity, Intent intent, int requestCode) {
        startActivityForResult(activity, intent, requestCode);
    }
}
