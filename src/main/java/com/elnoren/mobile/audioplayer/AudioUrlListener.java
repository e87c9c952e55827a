package com.elnoren.mobile.audioplayer;

/**
 * Receives the outcome of an AudioUrlProvider fetch for item index of play session id.
 */
public interface AudioUrlListener {
    void onFetchStart(long id, int index);

    /** url is a stream address or a local file path. */
    void onFetchSuccess(long id, int index, String url);

    void onFetchError(long id, int index, String code, String message);
}
