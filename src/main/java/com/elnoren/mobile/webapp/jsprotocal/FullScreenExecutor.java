/*
 * Forwards the page's fullScreen flag to the screen's listener, so 1 turns full screen on and any
 * other value turns it off.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面切换全屏：fullScreen 为 1 时隐藏标题栏和状态栏。
 */
@ApiInfo(name = "CLIENT_FULL_SCREEN")
public class FullScreenExecutor extends BaseJsProtocalExecutor {

    public FullScreenExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    // With no listener set, the call has no effect.
    if (listener != null) {
        listener.setFullscreen(json.optInt("fullScreen") == 1);
    }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
