package com.elnoren.mobile.main.ui;

import android.content.Intent;

/**
 * A screen to open later (after the login screen returns): its intent, the transition
 * animations, and the request code to start it with (Integer.MIN_VALUE: no result wanted).
 */
public class ActivityResultHolder {

    private final Intent intent;
    private final int enterAnim;
    private final int exitAnim;
    private int priority = Integer.MIN_VALUE;

    public ActivityResultHolder(Intent intent, int enterAnim, int exitAnim) {
        this.intent = intent;
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
    }

    public Intent getIntent() {
        return intent;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
