package com.elnoren.mobile.audioplayer;

/**
 * Keeps the play position of a play session: where an item starts, where it has got to, and when
 * an item has played to its end.
 */
public interface PlayProgressCallback {
    void onComplete(long id);

    void onProgress(long id, int index, int posInMillis);

    /** Position in milliseconds to start item index at, or -1 to start from the beginning. */
    int getStartPosition(long id, int index);
}
