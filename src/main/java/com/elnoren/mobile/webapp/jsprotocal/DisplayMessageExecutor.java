/*
 * Shows the web client's loading indicator with the page's message text until a dismiss call hides
 * it.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示页面给出的等待提示，直到 CLIENT_DISMISS_MESSAGE。
 */
@ApiInfo(name = "CLIENT_DISPLAY_MESSAGE")
public class DisplayMessageExecutor extends BaseJsProtocalExecutor {

    public DisplayMessageExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    // A missing message field shows the indicator with an empty text.
    webClient.showLoading(json.optString("message"));
        } catch (JSONException e) {
            // Data that is not JSON shows nothing.
            e.printStackTrace();
        }
    }
}
