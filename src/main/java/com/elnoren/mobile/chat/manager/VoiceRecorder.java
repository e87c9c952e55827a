/*
 * Records a voice note into a cache file with MediaRecorder and plays it back with MediaPlayer.
 * Both run on the main-looper handler, which repeats progressTask every PROGRESS_INTERVAL. The
 * expected order is init (new file, nothing recorded) and then setListener, because init calls
 * release, which drops the listener. After that come startRecord, optionally pauseRecord and
 * startRecord again, then stopRecord, and then startPlay/stopPlay or saveRecord. recordedMillis
 * adds up the time of each recording run, so pauses don't count toward the length.
 */
package com.elnoren.mobile.chat.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;

import com.elnoren.mobile.AppFlags;
import com.elnoren.mobile.chat.event.LongValueHolder;
import com.elnoren.mobile.chat.widget.VoiceRecordingBall;
import com.elnoren.mobile.group.Attachment;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;

/**
 * Records one voice note from the microphone into a file and plays it back. The state is
 * 0 idle, 1 recording, 2 recorded (ready to play or save), 3 playing, 4 recording paused. While
 * it records, a floating ball can show the time outside the screen (showFloatWindow); tapping the
 * ball pauses or resumes the recording. The elapsed time is posted as a LongValueHolder (ms).
 */
public class VoiceRecorder {
    public static final int STATE_IDLE = 0;
    public static final int STATE_RECORDING = 1;
    public static final int STATE_RECORDED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;

    /**
     * Progress is reported every 200 ms, five times a second, while recording or playing.
     */
    private static final long PROGRESS_INTERVAL = 200;

    /**
     * A single recorder per process, shared by every screen that records.
     */
    private static VoiceRecorder instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = STATE_IDLE;
    /**
     * Set only while startPlay prepares and starts the player; cleared on success and on failure.
     */
    private boolean busy;
    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;
    private File recordFile;
    /** Recorded milliseconds before the current recording run, and when that run started. */
    private long recordedMillis;
    private long runStart;
    private VoiceRecorderListener listener;
    private VoiceRecordingBall floatBall;

    public static synchronized VoiceRecorder getInstance(Context context) {
        if (instance == null) {
            // Holding the application context keeps the shared instance from keeping an activity
            // alive.
            instance = new VoiceRecorder(context.getApplicationContext());
        }
        return instance;
    }

    private VoiceRecorder(Context context) {
        this.context = context;
    }

    /** Starts a new note: nothing recorded yet. */
    public void init() {
        // release also clears the listener, so a listener set before init is lost.
        release();
        state = STATE_IDLE;
        recordedMillis = 0;
        // The timestamp in the name gives each note its own file in the app cache.
        recordFile = new File(context.getCacheDir(), "voice_" + System.currentTimeMillis() + ".m4a");
    }

    public void setListener(VoiceRecorderListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    public boolean isBusy() {
        return busy;
    }

    /** The microphone may be used. */
    public boolean canRecord() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    public File getRecordFile() {
        return recordFile;
    }

    /** Length of the recording in seconds. */
    public long getDuration() {
        // Whole seconds, rounded down. For example, 2700 ms gives 2 and 800 ms gives 0.
        return recordedMillis / 1000;
    }

    /** Starts recording, or resumes a paused recording. */
    public void startRecord() {
        try {
            // Resuming is only possible on API 24 and up. pauseRecord refuses to pause below 24,
            // so STATE_PAUSED never occurs there.
            if (state == STATE_PAUSED && mediaRecorder != null && Build.VERSION.SDK_INT >= 24) {
                mediaRecorder.resume();
            } else {
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
                mediaRecorder.prepare();
                mediaRecorder.start();
                // A fresh recording starts its count from zero. A resumed one keeps the
                // milliseconds gathered before the pause.
                recordedMillis = 0;
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // A failed prepare or start frees the recorder and falls back to idle, so the next
            // press starts clean.
            releaseRecorder();
            state = STATE_IDLE;
            if (listener != null) {
                listener.onRecordError();
            }
            return;
        }
        state = STATE_RECORDING;
        // Marks the start of this run; pauseRecord and stopRecord add the time since then to
        // recordedMillis.
        runStart = SystemClock.elapsedRealtime();
        if (floatBall != null) {
            floatBall.resumeAnimation();
        }
        if (listener != null) {
            listener.onRecordStarted();
        }
        // The progress loop starts here and runs until a pause, stop, play end or release removes
        // it.
        handler.post(progressTask);
    }

    /** Pauses the recording; startRecord resumes it. */
    public void pauseRecord() {
        // Below API 24 MediaRecorder cannot pause, so the call does nothing and recording goes on.
        if (state != STATE_RECORDING || Build.VERSION.SDK_INT < 24) {
            return;
        }
        mediaRecorder.pause();
        // Example: a first run of 3000 ms leaves recordedMillis at 3000. After resuming, a 2000 ms
        // run followed by stopRecord makes it 5000, and getDuration then returns 5.
        recordedMillis += SystemClock.elapsedRealtime() - runStart;
        state = STATE_PAUSED;
        handler.removeCallbacks(progressTask);
        if (floatBall != null) {
            floatBall.showPauseState();
        }
        if (listener != null) {
            listener.onRecordPaused();
        }
    }

    /** Ends the recording; the note can then be played or saved, unless the recorder fails to stop (nothing usable recorded): then it is an error and idle. */
    public void stopRecord() {
        if (state == STATE_RECORDING) {
            // A paused recording already counted its last run in pauseRecord, so only a running
            // one adds time here.
            recordedMillis += SystemClock.elapsedRealtime() - runStart;
        }
        // The progress loop is stopped before the recorder so no update arrives after the stop.
        handler.removeCallbacks(progressTask);
        try {
            if (mediaRecorder != null) {
                mediaRecorder.stop();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            releaseRecorder();
            hideFloatWindow();
            state = STATE_IDLE;
            if (listener != null) {
                listener.onRecordError();
            }
            return;
        }
        releaseRecorder();
        hideFloatWindow();
        // Playback starts from this state, and finishPlay returns to it after playing.
        state = STATE_RECORDED;
        if (listener != null) {
            listener.onPlaybackPrepared();
        }
    }

    /** Plays the recording from its start. */
    public void startPlay() {
        // busy guards the prepare/start window; callers can check isBusy while it runs.
        busy = true;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(recordFile.getAbsolutePath());
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // finishPlay releases the player and stops progress before the listener hears
                    // of the end, so a new startPlay can follow from the callback.
                    finishPlay();
                    if (listener != null) {
                        listener.onPlayCompleted();
                        listener.onPlayEnded();
                    }
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            busy = false;
            // A failed start also frees the player. The state goes back to STATE_RECORDED, so the
            // note can still be played or saved.
            finishPlay();
            if (listener != null) {
                listener.onRecordError();
            }
            return;
        }
        busy = false;
        state = STATE_PLAYING;
        // During playback progress counts from zero at the start of this play, not from
        // recordedMillis.
        runStart = SystemClock.elapsedRealtime();
        handler.post(progressTask);
    }

    public void stopPlay() {
        // stop is called only on a player that is still playing; finishPlay then releases it
        // either way.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        finishPlay();
        if (listener != null) {
            listener.onPlayStopped();
        }
    }

    private void finishPlay() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = STATE_RECORDED;
    }

    /** Asks the host to keep the recorded note. */
    public void saveRecord() {
        if (listener != null) {
            listener.onSaveRequested();
        }
    }

    /** Shows the floating ball with the recording time, for when the screen is left. */
    public void showFloatWindow() {
        // The ball exists only during a recording, running or paused, and is never added twice.
        if (floatBall != null || (state != STATE_RECORDING && state != STATE_PAUSED)) {
            return;
        }
        floatBall = new VoiceRecordingBall(context);
        // The ball opens in the state the recording is in.
        floatBall.setPause(state == STATE_PAUSED);
        floatBall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the ball toggles the recording between running and paused.
                if (state == STATE_RECORDING) {
                    pauseRecord();
                } else if (state == STATE_PAUSED) {
                    startRecord();
                }
            }
        });
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            windowManager.addView(floatBall, ((AppFlags) context).getFloatLayoutParams());
        } catch (RuntimeException e) {
            // Without the overlay permission the ball cannot be shown.
            e.printStackTrace();
            floatBall = null;
        }
    }

    public void hideFloatWindow() {
        if (floatBall == null) {
            return;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // floatBall is cleared after removal, so a later show or hide starts fresh.
        windowManager.removeView(floatBall);
        floatBall = null;
    }

    /** Lets go of the microphone and the player; the recorded file stays. */
    public void release() {
        handler.removeCallbacks(progressTask);
        releaseRecorder();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        hideFloatWindow();
        // Dropping the listener stops calls into a screen that may be gone.
        listener = null;
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Shares state and runStart with the recorder and player, and always runs on the main looper.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.elapsedRealtime() - runStart;
            // While recording, progress is the earlier runs plus the current one. While playing,
            // it is the time since play started.
            long progress = state == STATE_RECORDING ? recordedMillis + elapsed : elapsed;
            if (state == STATE_RECORDING) {
                // Only recording time is broadcast, so listeners to LongValueHolder such as the
                // floating ball see just the recording clock.
                EventBus.getDefault().post(new LongValueHolder(progress));
            }
            if (listener != null) {
                listener.onProgressChanged(progress);
            }
            // Reposts itself; the loop ends only when removeCallbacks is called.
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public interface VoiceRecorderListener {
        void onRecordStarted();

        void onRecordPaused();

        void onRecordError();

        void onProgressChanged(long progress);

        void onPlaybackPrepared();

        void onPlaybackReset();

        void onPlayStopped();

        void onPlayCompleted();

        void onPlayEnded();

        void onSaveRequested();

        void onAttachmentSelected(Attachment attachment);
    }
}
