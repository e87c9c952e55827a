/*
 * Plays a page-given audio url through one MediaPlayer kept in a static field, which the control
 * and state executors read directly. Each call releases any earlier player before building a new
 * one, prepares it asynchronously and starts it once it is ready. When the track ends, the page
 * gets a completed state event.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.media.MediaPlayer;
import android.text.TextUtils;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import java.io.IOException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放页面给出的音频 url；同一时间只有一个播放器，CLIENT_AUDIO_CONTROL / CLIENT_AUDIO_STATE 操作它。
 */
@ApiInfo(name = "CLIENT_AUDIO_PLAYER")
public class AudioPlayerExecutor extends BaseJsProtocalExecutor {

    /**
     * Shared with the other audio executors; it is null whenever no player is loaded.
     */
    static MediaPlayer player;

    /**
     * Idempotent: a second call finds null and does nothing.
     */
    static void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void release() {
        releasePlayer();
        super.release();
    }

    public AudioPlayerExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    final String url = json.optString("url");
    if (TextUtils.isEmpty(url)) {
        return;
    }
    // Releasing first keeps only one player alive, so a new url stops the old track.
    releasePlayer();
    player = new MediaPlayer();
    try {
        player.setDataSource(url);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                triggerEvent("{\"state\":\"completed\"}");
            }
        });
        // Returns at once; playback begins only in the prepared listener above.
        player.prepareAsync();
    } catch (IOException e) {
        e.printStackTrace();
        // Clears the half-built player so the other executors see no player.
        releasePlayer();
    }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
