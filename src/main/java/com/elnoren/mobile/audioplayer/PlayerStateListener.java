/*
 * Declares player lifecycle notifications: start, state and progress changes, pause, stop and
 * completion.
 */
package com.elnoren.mobile.audioplayer;

public interface PlayerStateListener {
    void onStart();
    void onStateChanged(boolean playerPrepared, int condition, int status);
    void onProgress(int state, int statusFlag);
    void onPausePlayback();
    void onStop();
    void onComplete();
}
