/*
 * Loads the page's url in the current web view and, when a title is given, shows it as the screen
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
 * 在当前网页内打开下一级页面（url），返回时回到本页。
 */
@ApiInfo(name = "CLIENT_WEBPAGE_INFOLDER")
public class WebpageInFolderExecutor extends BaseJsProtocalExecutor {

    public WebpageInFolderExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    String url = json.optString("url");
    // An empty url changes nothing, including the title.
    if (!TextUtils.isEmpty(url)) {
        webClient.getWebView().loadUrl(url);
        // The title is set only when the listener exists and the title is non-empty, so an absent
        // title keeps the current one.
        if (listener != null && !TextUtils.isEmpty(json.optString("title"))) {
            listener.setTitle(json.optString("title"));
        }
    }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
