package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把打开本页时带来的信息（title、url、content、imgUrl）交给页面。
 */
@ApiInfo(name = "CLIENT_WEB_EXTRAINFO")
public class WebExtraInfoExecutor extends BaseJsProtocalExecutor {

    public WebExtraInfoExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        if (viewerParams == null) {
            return;
        }
        try {
            JSONObject result = new JSONObject();
            result.put("title", viewerParams.getTitle());
            result.put("url", viewerParams.getUrl());
            result.put("content", viewerParams.getContent());
            result.put("imgUrl", viewerParams.getImgUrl());
            triggerEvent(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
