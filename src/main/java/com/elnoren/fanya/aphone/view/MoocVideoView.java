/*
 * A VideoView that tracks the furthest point the viewer has reached and reports playback progress.
 * start() launches a background thread that polls every five seconds, moves maxProgress forward
 * and calls onProgressReport once the video's report interval has passed. pause() records the
 * positions into the VideoBean, reports once more on a new thread and stops the poller. seekTo
 * keeps forward seeks at or below maxProgress unless the video allows fast-forward. The bean must
 * be set before pause, a forward seek, or a report while a callback is set.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

import com.elnoren.fanya.common.model.VideoBean;

public class MoocVideoView extends VideoView {

    private static final String TAG = "MoocVideoView";

    public static final int defaultCode = 12;

    public interface ProgressCallback {
        void onProgressReport(int pos);

        void onPositionChanged(int pos);
    }

    private VideoBean video;

    private ProgressCallback callback;

    /**
     * Furthest position reached, in milliseconds. While it is -1 it never grows, because both
     * update sites need it to be at least 0, so tracking starts only after setMaxProgress gives it
     * a non-negative value.
     */
    private int maxProgress = -1;

    public int curPos = -1;

    private ProgressThread progressThread;

    public MoocVideoView(Context context) {
        super(context);
        Log.d(TAG, "MoocVideoView(Context context)");
    }

    public MoocVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "MoocVideoView(Context context, AttributeSet attrs)");
    }

    public MoocVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.d(TAG, "MoocVideoView(Context context, AttributeSet attrs, int defStyle)");
    }

    public void setPlayCallback(ProgressCallback callback) {
        this.callback = callback;
    }

    public VideoBean getVideo() {
        return video;
    }

    public void setVideo(VideoBean video) {
        this.video = video;
    }

    public class ProgressThread extends Thread {

        public ProgressThread() {
            super("PlayProgressThread");
        }

        @Override
        public void run() {
            // Polls every 5 seconds; reports progress once the video's report interval has elapsed
            for (int i = 0; ; ) {
                if (isPlaying()) {
                    int position = getCurrentPosition();
                    if (position > maxProgress && maxProgress >= 0) {
                        maxProgress = position;
                    }

                    if (callback != null && i >= video.getReportTimeInterval() * 1000) {
                        callback.onProgressReport(position);
                        i = 0;
                    }
                }

                try {
                    Thread.sleep(5 * 1000);
                    i += 5 * 1000;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt from pause() lands here and ends the loop; nothing else stops
                    // the thread.
                    return;
                }
            }
        }
    }

    @Override
    public void start() {
        super.start();
        Log.d(TAG, "start:" + getCurrentPosition() + ";curPos:" + curPos);

        // Prevents a second poller while one is still running; pause() sets the field to null so
        // the next start makes a new one.
        if (progressThread != null && !progressThread.isInterrupted()) {
            return;
        }
        progressThread = new ProgressThread();
        progressThread.start();
    }

    @Override
    public void seekTo(int msec) {
        Log.d(TAG, "seekTo:" + msec);
        if (msec < 0) {
            msec = 0;
        }
        // Example: with maxProgress 60000 and a request for 90000 on a video that does not allow
        // fast-forward, playback goes to 60000.
        if (msec > maxProgress && !video.isFastforward()) {
            curPos = maxProgress;
            super.seekTo(curPos);
        } else {
            curPos = msec;
            super.seekTo(curPos);
        }
    }

    @Override
    public void pause() {
        super.pause();
        final int position = getCurrentPosition();
        Log.d(TAG, "pause:" + position);
        // A position of 0 leaves the last curPos in place.
        if (position > 0) {
            curPos = position;
        }
        if (maxProgress >= 0 && position > maxProgress) {
            maxProgress = curPos;
        }

        // The bean stores whole seconds: 65432 ms becomes 65.
        video.setPlayTime(position / 1000);
        video.setHeadOffset(maxProgress / 1000);

        if (callback != null) {
            // The final report runs on its own thread, so the callback's work stays off the
            // caller's thread.
            new Thread() {
                @Override
                public void run() {
                    callback.onProgressReport(position);
                }
            }.start();
        }

        if (progressThread != null && !progressThread.isInterrupted()) {
            progressThread.interrupt();
            progressThread = null;
        }
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public int getCurPos() {
        return curPos;
    }

    public void setCurPos(int curPos) {
        this.curPos = curPos;
    }

}
