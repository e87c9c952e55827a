/*
 * Applies a page's play, pause, stop or seek command to the one shared player held by
 * AudioPlayerExecutor, and does nothing while no player exists.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.media.MediaPlayer;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作 CLIENT_AUDIO_PLAYER 的播放器：action 为 play、pause、stop 或 seek（position 毫秒）。
 */
@ApiInfo(name = "CLIENT_AUDIO_CONTROL")
public class AudioControlExecutor extends BaseJsProtocalExecutor {

    public AudioControlExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    MediaPlayer player = AudioPlayerExecutor.player;
    if (player == null) {
        return;
    }
    // An unknown or missing action falls through every branch and changes nothing.
    String action = json.optString("action");
    if ("play".equals(action)) {
        player.start();
    } else if ("pause".equals(action)) {
        player.pause();
    } else if ("stop".equals(action)) {
        // Stop releases and clears the shared player, so later control calls return early until a
        // new url is played.
        AudioPlayerExecutor.releasePlayer();
    } else if ("seek".equals(action)) {
        // A missing position reads as 0, which seeks to the start.
        player.seekTo(json.optInt("position"));
    }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
