/*
 * Keeps one Activity in a process-wide singleton behind a weak reference, so any code can look it
 * up later without keeping it alive.
 */
package com.elnoren.mobile.app;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Utility class for querying the active activity
 */
public class ActivityHolder {

  private static ActivityHolder instance = new ActivityHolder();

  private WeakReference<Activity> activityRef;

  private ActivityHolder() {
  }

  public static ActivityHolder getInstance() {
    return instance;
  }

  public Activity getActivity() {
    // Null both before the first setActivity call and once the stored Activity has been garbage
    // collected.
    return activityRef != null ? activityRef.get() : null;
  }

  public void setActivity(Activity activity) {
    activityRef = new WeakReference<Activity>(activity);
  }
}
