package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投屏一个文件：与投屏开始/结束用同一个 screen_capture 广播，带文件地址 url。
 */
@ApiInfo(name = "CLIENT_PROJECTOR_FILE")
public class ProjectorFileExecutor extends BaseJsProtocalExecutor {

    public ProjectorFileExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    Intent intent = new Intent("com.elnoren.mobile.broadcast.screen_capture");
    intent.putExtra("start", true);
    intent.putExtra("fileUrl", json.optString("url"));
    activity.sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
