/*
 * Sends a broadcast with the com.elnoren.mobile.broadcast.screen_capture action to stop screen
 * capture. The argument is ignored, and registered receivers do the work.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

@ApiInfo(name = "CLIENT_STOP_PROJECTOR")
public class ScreenCaptureStopExecutor extends BaseJsProtocalExecutor {

    public ScreenCaptureStopExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String arg) {
        Intent intent = new Intent("com.elnoren.mobile.broadcast.screen_capture");
        activity.sendBroadcast(intent);
    }
}
