/*
 * Does one of two things. It either returns a picker's selection to its opener, or answers the
 * page with the title, url, content and imgUrl held in the viewer parameters, sent as one JSON
 * event.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把打开本页时带来的信息（title、url、content、imgUrl）交给页面；选取页（CLIENT_SELECT_CLOUDRES 的网络云盘）
 * 带 info 调用时，把所选内容作为 value 交回打开它的页面并关闭。
 */
@ApiInfo(name = "CLIENT_WEB_EXTRAINFO")
public class WebExtraInfoExecutor extends BaseJsProtocalExecutor {

    public WebExtraInfoExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            // The contains test skips parsing when the text cannot hold the key. Only a top-level
            // info field takes this path, and the whole raw data string becomes the value extra.
            if (data != null && data.contains("info") && new JSONObject(data).has("info")) {
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("value", data));
                activity.finish();
                return;
            }
            // Without viewer parameters, the page gets no event.
            if (viewerParams == null) {
                return;
            }
            JSONObject result = new JSONObject();
            // org.json's put drops the key when given a null value, so any parameter that is null
            // is absent from the event rather than sent as null.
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
