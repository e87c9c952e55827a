/*
 * Shows the text of a page's CLIENT_DISPLAY_MESSAGE in an alert dialog with one OK button.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.app.Activity;
import android.app.AlertDialog;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CLIENT_DISPLAY_MESSAGE: shows a message of the page ({"message": ...}) in a dialog.
 */
public class DialogJsBridge extends JsBridgeHandler {

    public DialogJsBridge(Activity activity, WebView webView) {
        super(activity, webView);
        name = "CLIENT_DISPLAY_MESSAGE";
    }

    @Override
    public void onMessage(String data) {
        // The dialog needs an activity to attach to; without one the message is dropped.
        if (activity == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            // A missing "message" shows an empty dialog; the null OK listener just dismisses it.
            new AlertDialog.Builder(activity)
                    .setMessage(json.optString("message"))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
