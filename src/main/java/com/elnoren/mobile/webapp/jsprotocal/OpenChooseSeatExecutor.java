/*
 * Loads the seat-selection address a page supplies into the current web client, with the page's
 * title.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.text.TextUtils;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选座页面：在新的网页界面打开页面给出的选座地址 url。
 */
@ApiInfo(name = "CLIENT_OPEN_CHOOSE_SEAT")
public class OpenChooseSeatExecutor extends BaseJsProtocalExecutor {

    public OpenChooseSeatExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    String url = json.optString("url");
    // An absent or empty url leaves the page as it is.
    if (!TextUtils.isEmpty(url)) {
        // The title is empty text when the page omits it.
        webClient.openUrl(url, json.optString("title"), null);
    }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
