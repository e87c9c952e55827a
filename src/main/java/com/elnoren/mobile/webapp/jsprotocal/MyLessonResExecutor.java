/*
 * Opens the user's lesson resources screen through ResourceLauncher on every call; the JSON
 * parameters are ignored, so even an empty call opens the screen.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.resource.ResourceLauncher;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

@ApiInfo(name = "CLIENT_OPEN_MYLESSONRES")
public class MyLessonResExecutor extends BaseJsProtocalExecutor {

    public MyLessonResExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String jsonParams) {
        ResourceLauncher.openMyLessonRes(getActivity());
    }
}
