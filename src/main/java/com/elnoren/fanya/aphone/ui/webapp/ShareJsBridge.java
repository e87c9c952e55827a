/*
 * Offers the title and address of a page's CLIENT_SHARE message to the device's sharing apps
 * through a plain-text ACTION_SEND.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.app.Activity;
import android.content.Intent;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CLIENT_SHARE: shares the page ({"title": ..., "url": ...}) through the share apps of the device.
 */
public class ShareJsBridge extends JsBridgeHandler {

    public ShareJsBridge(Activity activity, WebView webView) {
        super(activity, webView);
        name = "CLIENT_SHARE";
    }

    @Override
    public void onMessage(String data) {
        if (activity == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            Intent intent = new Intent(Intent.ACTION_SEND);
            // text/plain lets any app that accepts shared text appear in the list.
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, json.optString("title"));
            intent.putExtra(Intent.EXTRA_TEXT, json.optString("url"));
            // The chooser lists the apps each time, titled with the page title; a missing title or
            // url becomes an empty string.
            activity.startActivity(Intent.createChooser(intent, json.optString("title")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
