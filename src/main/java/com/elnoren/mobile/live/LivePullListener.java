package com.elnoren.mobile.live;

/**
 * Events of the pull side (LivePlayer): playing of a pull url started, stopped or is retried after
 * an error, and its window changed size.
 */
public interface LivePullListener {

    void onPullStarted(LiveParams params, String url);

    void onPullStopped(LiveParams params);

    /**
     * width and height are the window's size in pixels; 0 means the window is not shown.
     */
    void onPullWindowChanged(WindowStyle windowStyle, int width, int height);

    void onPullRetry(LiveParams params, String url);
}
