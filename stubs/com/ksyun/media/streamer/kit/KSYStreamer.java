// Stand-in for the KSY live streaming SDK: com.ksyun.media.streamer.kit.KSYStreamer. The SDK's camera capture,
// encoder and RTMP pusher are native and are not here: the streamer takes its settings and listeners (keeping only
// the info listener, which it reports to), reports the preview and the push as started when asked, and captures
// and sends nothing.
package com.ksyun.media.streamer.kit;

import android.content.Context;

import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.ksyun.media.streamer.util.gles.GLRender;

public class KSYStreamer {
    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    private final GLRender glRender = new GLRender();
    private final ImgTexFilterMgt imgTexFilterMgt = new ImgTexFilterMgt();
    private OnInfoListener onInfoListener;
    private boolean streaming;

    public KSYStreamer(Context context) {
    }

    public void setUrl(String url) {
    }

    public void setPreviewResolution(int width, int height) {
    }

    public void setTargetResolution(int width, int height) {
    }

    public void setPreviewFps(float fps) {
    }

    public void setTargetFps(float fps) {
    }

    public void setVideoKBitrate(int initBitrate, int maxBitrate, int minBitrate) {
    }

    public ImgTexFilterMgt getImgTexFilterMgt() {
        return imgTexFilterMgt;
    }

    public GLRender getGLRender() {
        return glRender;
    }

    public void setAudioSampleRate(int sampleRate) {
    }

    public void setAudioKBitrate(int bitrate) {
    }

    public void setFrontCameraMirror(boolean mirror) {
    }

    public void setEncodeMethod(int method) {
    }

    public void setRotateDegrees(int degrees) {
    }

    public void setEnableStreamStatModule(boolean enable) {
    }

    public void setOnInfoListener(OnInfoListener listener) {
        this.onInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
    }

    public void setOnLogEventListener(StatsLogReport.OnLogEventListener listener) {
    }

    /** There is no camera: the preview is ready at once, and the SDK's "initialized" info (1000) is reported. */
    public void startCameraPreview() {
        if (onInfoListener != null) {
            onInfoListener.onInfo(1000, 0, 0);
        }
    }

    /** There is no camera: no preview runs, so there is none to stop. */
    public void stopCameraPreview() {
    }

    /** There is no RTMP pusher: the push to the url set counts as started, reported as info 0. */
    public boolean startStream() {
        streaming = true;
        if (onInfoListener != null) {
            onInfoListener.onInfo(0, 0, 0);
        }
        return true;
    }

    /** @return whether a push was running */
    public boolean stopStream() {
        boolean wasStreaming = streaming;
        streaming = false;
        return wasStreaming;
    }

    public void release() {
        onInfoListener = null;
    }
}
