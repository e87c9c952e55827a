package com.elnoren.mobile.live;

/**
 * What a live page hears from LiveController. The push and pull events that the controller passes
 * on are turned into the page's events: a window with a size is shown, one without is hidden, the
 * streamer's full-screen state becomes onFullScreenChanged, the end of the own push closes the live
 * and the end of a pulled live stops it (the page stays open for the chat).
 */
public abstract class LiveCallback {

    public abstract void onWindowShown(WindowStyle style, int x, int y);

    public abstract void onWindowHidden(WindowStyle style, int x, int y);

    public abstract void onLiveExit(LiveParams liveParams);

    public abstract void onLiveClosed(LiveParams liveParams);

    public abstract void onLiveStop(LiveParams liveParams);

    public abstract void onFullScreenChanged(boolean fullScreen, int x, int y);

    public abstract void onLiveMinimized(LiveParams liveParams, String title);

    public void onPushStarted(LiveParams params) {
    }

    public void onPushStopped(LiveParams params) {
        onLiveClosed(params);
    }

    public void onPushWindowChanged(WindowStyle windowStyle, int width, int height) {
        onWindowChanged(windowStyle, width, height);
    }

    public void onPushStateChanged(boolean isFullscreen, int output, int screen) {
        onFullScreenChanged(isFullscreen, output, screen);
    }

    public void onPullStarted(LiveParams params, String url) {
    }

    public void onPullStopped(LiveParams params) {
        onLiveStop(params);
    }

    public void onPullWindowChanged(WindowStyle windowStyle, int width, int height) {
        onWindowChanged(windowStyle, width, height);
    }

    private void onWindowChanged(WindowStyle windowStyle, int width, int height) {
        if (width > 0 && height > 0) {
            onWindowShown(windowStyle, width, height);
        } else {
            onWindowHidden(windowStyle, width, height);
        }
    }
}
