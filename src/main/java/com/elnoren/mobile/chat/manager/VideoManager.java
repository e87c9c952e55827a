package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.elnoren.mobile.group.Attachment;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the views that show chat videos (their covers and transfer progress) registered while
 * they are on screen; one instance for the process.
 */
public class VideoManager {

    private static VideoManager instance;

    private final List<VideoListener> listeners = new ArrayList<>();

    public static synchronized VideoManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoManager();
        }
        return instance;
    }

    public synchronized void addListener(VideoListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(VideoListener listener) {
        listeners.remove(listener);
    }

    /**
     * One video of a chat message: bytes transferred so far out of its size, its length in
     * milliseconds and its cover frame.
     */
    public static class VideoInfo {
        private long progress;
        private long size;
        private long duration;
        private Bitmap bitmap;

        public long getProgress() {
            return progress;
        }

        public long getSize() {
            return size;
        }

        public long getDuration() {
            return duration;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    public interface VideoListener {
        void onAttachmentChanged(VideoInfo videoInfo, Attachment attachment);

        void onVideoStarted(VideoInfo videoInfo);

        void onVideoStopped(VideoInfo videoInfo);

        void onVideoStateChanged(VideoInfo videoInfo, String source);
    }
}
