package com.elnoren.fanya.aphone.ui.webapp;

import android.content.Intent;

/**
 * One named message a course page posts to the app (window.androidjsbridge.postNotification(name,
 * data)); the screen hands each message to the bridge whose name matches.
 */
public interface JsBridge {

    boolean matchesName(String name);

    void onMessage(String data);

    void handleActivityResult(int requestCode, int resultCode, Intent data);

    void release();
}
