/*
 * Starts the video player activity on the page's url, passing it as the intent's data Uri with the
 * view action.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import com.elnoren.mobile.webapp.ApiInfo;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放页面给出的视频地址 url。
 */
@ApiInfo(name = "CLIENT_VIDEO_PLAYER")
public class VideoPlayerExecutor extends BaseJsProtocalExecutor {

    public VideoPlayerExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    String url = json.optString("url");
    // A missing or empty url starts nothing.
    if (TextUtils.isEmpty(url)) {
        return;
    }
    // Naming the class makes the intent explicit, so this player handles it even though the action
    // is the generic view action.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url), activity, SsvideoPlayerActivity.class);
    startActivity2(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
