package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens resource screens for the web pages: "my lesson resources" is the course screen
 * ResCourseActivity.
 */
public class ResourceLauncher {

    private static final String COURSE_ACTIVITY = "com.elnoren.mobile.resource.ResCourseActivity";

    public static void openMyLessonRes(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, COURSE_ACTIVITY);
        activity.startActivity(intent);
    }
}
