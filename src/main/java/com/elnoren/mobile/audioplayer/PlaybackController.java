package com.elnoren.mobile.audioplayer;

/**
 * Declares converting a percentage into a seek value, reporting progress, and seeking to a
 * millisecond position.
 */
public interface PlaybackController {
    int calculateSeek(long durationMillis, int posPercent);
    void updateProgress(long durationMillis, int curPercent, int curMillis);
    void seekTo(long millis);
}
