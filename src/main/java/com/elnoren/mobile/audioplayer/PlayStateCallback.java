package com.elnoren.mobile.audioplayer;

import android.content.Context;

/**
 * Told of every player state change: AudioPlayerManager.STATE_IDLE, STATE_PLAYING or STATE_PAUSED.
 */
public interface PlayStateCallback {
    void onStateChanged(Context context, int state);
}
