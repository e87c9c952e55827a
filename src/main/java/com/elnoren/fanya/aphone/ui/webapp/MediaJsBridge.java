package com.elnoren.fanya.aphone.ui.webapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CLIENT_PLAY_MEDIA: plays an audio or video ({"url": ..., "mimeType": "video/mp4"}) in the app's own player, as
 * CLIENT_VIDEO_PLAYER does (a phone need have no player of its own).
 */
public class MediaJsBridge extends JsBridgeHandler {

    public MediaJsBridge(Activity activity, WebView webView) {
        super(activity, webView);
        name = "CLIENT_PLAY_MEDIA";
    }

    @Override
    public void onMessage(String data) {
        if (activity == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(json.optString("url")), activity, SsvideoPlayerActivity.class);
            activity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
