package com.elnoren.mobile.audioplayer;

/**
 * Told when the audio player is ready to take a play list (AudioPlayerManager.connect) and when it
 * goes away.
 */
public interface ServiceConnectionCallback {
    void onConnected();

    void onDisconnected();
}
