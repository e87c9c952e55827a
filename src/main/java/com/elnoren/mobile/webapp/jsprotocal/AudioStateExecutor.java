/*
 * Reports whether AudioPlayerExecutor's shared player is playing, plus its position and duration
 * in milliseconds; with no player, every field is 0.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.media.MediaPlayer;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把播放器状态交给页面：{"playing":0/1,"position":毫秒,"duration":毫秒}。
 */
@ApiInfo(name = "CLIENT_AUDIO_STATE")
public class AudioStateExecutor extends BaseJsProtocalExecutor {

    public AudioStateExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        // Taken once, so all three fields below come from the same player reference.
        MediaPlayer player = AudioPlayerExecutor.player;
        try {
            JSONObject result = new JSONObject();
            // Playing is sent as 1 or 0 rather than as a boolean.
            result.put("playing", player != null && player.isPlaying() ? 1 : 0);
            result.put("position", player != null ? player.getCurrentPosition() : 0);
            result.put("duration", player != null ? player.getDuration() : 0);
            triggerEvent(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
