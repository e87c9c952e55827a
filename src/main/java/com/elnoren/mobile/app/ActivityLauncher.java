package com.elnoren.mobile.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elnoren.core.FragmentContainerActivity;

/**
 * Starts screens from any context: outside an activity the intent gets FLAG_ACTIVITY_NEW_TASK. An
 * intent naming a Fragment opens it in FragmentContainerActivity (its "fragment" extra).
 */
public class ActivityLauncher {

    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(toContainerIntent(intent));
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(toContainerIntent(intent), requestCode);
    }

    public static void startForResult(Activity activity, Intent intent, int requestCode) {
        startActivityForResult(activity, intent, requestCode);
    }

    private static Intent toContainerIntent(Intent intent) {
        ComponentName componentName = intent.getComponent();
        try {
            if (componentName != null && Fragment.class.isAssignableFrom(Class.forName(componentName.getClassName()))) {
                intent.setClassName(componentName.getPackageName(), FragmentContainerActivity.class.getName());
                intent.putExtra("fragment", componentName.getClassName());
            }
        } catch (ClassNotFoundException e) {
            // A component of another app is started as it is.
        }
        return intent;
    }
}
