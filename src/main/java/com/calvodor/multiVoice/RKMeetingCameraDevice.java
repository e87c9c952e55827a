package com.calvodor.multiVoice;

import android.hardware.Camera;

/** Which camera sends the meeting video; getCamera gives the android.hardware.Camera id. */
public enum RKMeetingCameraDevice {
    BACK(Camera.CameraInfo.CAMERA_FACING_BACK), FRONT(Camera.CameraInfo.CAMERA_FACING_FRONT);

    private final int camera;

    RKMeetingCameraDevice(int camera) {
        this.camera = camera;
    }

    public int getCamera() {
        return camera;
    }
}
