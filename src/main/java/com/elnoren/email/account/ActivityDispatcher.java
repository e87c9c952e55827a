/*
 * Routes activity requests, an Activity plus a result code, to the single registered EmailHost;
 * when no host has been set, the dispatch is silently dropped.
 */
package com.elnoren.email.account;

import android.app.Activity;

/**
 * Activity调用分发类
 */

public class ActivityDispatcher {

    private ActivityDispatcher(){

    }
    private static ActivityDispatcher INSTANCE = new ActivityDispatcher();

    private EmailHost listener;

    public static ActivityDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatchActivity(Activity activity, int rCode) {
        if (listener != null) {
            listener.handleActivity(activity, rCode);
        }
    }

    public void setListener(EmailHost emailHost) {
        this.listener = emailHost;
    }
    
}
