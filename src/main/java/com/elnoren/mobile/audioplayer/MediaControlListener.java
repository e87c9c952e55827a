/*
 * Declares play-toggle, play-state, next and previous notifications for media controls.
 */
package com.elnoren.mobile.audioplayer;

public interface MediaControlListener {
    void onPlayToggle();
    void onPlayStateChanged(boolean isPlaying);
    void onNext();
    void onPrevious();
}
