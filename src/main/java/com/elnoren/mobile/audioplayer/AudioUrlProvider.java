package com.elnoren.mobile.audioplayer;

/**
 * Looks up the play address of item index of play session id when the player reaches it, and
 * reports it to listener.
 */
public interface AudioUrlProvider {
    void fetchUrl(long id, int index, AudioUrlListener listener);
}
