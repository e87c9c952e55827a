/*
 * Closes the page's screen on CLIENT_EXIT_PAGE, reporting RESULT_OK to its starter when asked.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.app.Activity;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CLIENT_EXIT_PAGE: the page closes its screen ({} or {"result": 1} to report RESULT_OK).
 */
public class PageJsBridge extends JsBridgeHandler {

    public PageJsBridge(Activity activity, WebView webView) {
        super(activity, webView);
        name = "CLIENT_EXIT_PAGE";
    }

    @Override
    public void onMessage(String data) {
        if (activity == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            // optInt gives 0 for a missing or non-numeric "result", so only an explicit 1 sets a
            // result.
            if (json.optInt("result") == 1) {
                // Set before finish() so the result travels with the closing screen.
                activity.setResult(Activity.RESULT_OK);
            }
            activity.finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
