package com.elnoren.mobile.live;

/**
 * Told by LiveController when the streamer's window changes, so a class room screen can place its
 * own views around the live window.
 */
public interface ClassRoomLiveCallback {

    void onWindowChanged(WindowStyle windowStyle, int width, int height);
}
