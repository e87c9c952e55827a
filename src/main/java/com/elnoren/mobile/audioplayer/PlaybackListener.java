/*
 * Declares the two notifications a listener receives when playback starts or pauses.
 */
package com.elnoren.mobile.audioplayer;

public interface PlaybackListener {
    void onPlay();
    void onPause();
}
