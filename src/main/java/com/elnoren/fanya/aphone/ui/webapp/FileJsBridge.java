/*
 * Hands the address in a page's CLIENT_OPEN_FILE message to whatever app of the device views it,
 * through an ACTION_VIEW intent.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CLIENT_OPEN_FILE: opens a course file ({"url": ..., "name": ...}) with an app of the device.
 */
public class FileJsBridge extends JsBridgeHandler {

    public FileJsBridge(Activity activity, WebView webView) {
        super(activity, webView);
        name = "CLIENT_OPEN_FILE";
    }

    @Override
    public void onMessage(String data) {
        // Starting another app needs an activity; without one the message is dropped.
        if (activity == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(json.optString("url")));
            activity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
