/*
 * Opens SelectSmailAndTransBgActivity for a result when the image editor asks, reusing the
 * caller's request code.
 */
package com.elnoren.mobile.imageedit.launcher;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.group.topic.SelectSmailAndTransBgActivity;
import com.yjing.imageeditlibrary.callback.BackgroundPickerCallback;

public class BackgroundPickerLauncher implements BackgroundPickerCallback {

    @Override
    public void openBackgroundPicker(Activity activity, int request) {
        Intent intent = new Intent(activity, SelectSmailAndTransBgActivity.class);
        activity.startActivityForResult(intent, request);
        if (activity instanceof Activity) {
            // Zero resource ids turn off the enter and exit animation of the screen just started.
            activity.overridePendingTransition(0, 0);
        }
    }
}
