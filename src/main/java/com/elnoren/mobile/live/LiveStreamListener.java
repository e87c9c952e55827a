/*
 * Callbacks that LiveStreamer fires for setup, push success, camera or microphone failures and
 * stream errors.
 */
package com.elnoren.mobile.live;

/**
 * 直播状态监听
 */

public interface LiveStreamListener {

    void onInitialized();

    void onDeviceError(int what, String error_msg);

    void onStreamSuccess();

    void onCameraServiceDied();

    void onStreamError();
}
