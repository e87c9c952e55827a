package com.elnoren.camera.listener;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.List;

/**
 * Results of JCameraView: one picture taken, several pictures chosen, a video recorded (its path
 * and first frame), a picture to edit, or the user left.
 */
public interface JCameraListener {

    void captureSuccess(Bitmap bitmap);

    void captureSuccess(List<Uri> uris);

    void recordSuccess(String url, Bitmap firstFrame);

    void editImage(Bitmap bitmap);

    void quit();
}
