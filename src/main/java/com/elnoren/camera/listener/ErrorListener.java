package com.elnoren.camera.listener;

/**
 * Problems JCameraView reports: the camera could not be opened, recording lacks the microphone
 * permission (with the message to show), or an action that allows only one at a time was tried
 * again.
 */
public interface ErrorListener {

    void onError();

    void AudioPermissionError(String message);

    void singerOptartionToast();
}
