/*
 * Switches the hosting activity between landscape and portrait as the page asks, reading one
 * integer field, orientation, from the call's JSON.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面设置屏幕方向：orientation 为 1 横屏，0 竖屏。
 */
@ApiInfo(name = "CLIENT_SCREEN_STATE")
public class ScreenStateExecutor extends BaseJsProtocalExecutor {

    public ScreenStateExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    // optInt yields 0 when orientation is missing or not a number, so anything but exactly 1 (for
    // example 2, or no field at all) requests portrait.
    if (json.optInt("orientation") == 1) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } else {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
        } catch (JSONException e) {
            // Malformed JSON leaves the current orientation as it is.
            e.printStackTrace();
        }
    }
}
