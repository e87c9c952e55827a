/*
 * Loads the address of a page's CLIENT_OPEN_URL message into the same web view, replacing the
 * current page rather than opening a new screen.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.app.Activity;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CLIENT_OPEN_URL: moves the page to another address ({"url": ...}).
 */
public class NavigationJsBridge extends JsBridgeHandler {

    public NavigationJsBridge(Activity activity, WebView webView) {
        super(activity, webView);
        name = "CLIENT_OPEN_URL";
    }

    @Override
    public void onMessage(String data) {
        if (activity == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            // A message without "url" asks to load an empty address.
            webView.loadUrl(json.optString("url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
