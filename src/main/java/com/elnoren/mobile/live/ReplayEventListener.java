package com.elnoren.mobile.live;

/**
 * Events of the push side (LiveStreamer2): the stream to the server started or stopped, its window
 * changed size, or it entered or left full screen.
 */
public interface ReplayEventListener {

    void onPushStarted(LiveParams params);

    void onPushStopped(LiveParams params);

    /**
     * width and height are the window's size in pixels; 0 means the window is not shown.
     */
    void onPushWindowChanged(WindowStyle windowStyle, int width, int height);

    void onPushStateChanged(boolean isFullscreen, int output, int screen);
}
