/*
 * Wraps one lazily created MediaPlayer: setDataSource resets it and prepares asynchronously, and
 * onPrepared marks it prepared, starts playback and begins a one-second position poll on the main
 * thread that onCompletion, stop and reset cancel. The prepared flag guards every control call, so
 * pause, resume and seekTo do nothing and getDuration gives 0 until preparation finishes. On an
 * error after preparation the player is reset and the callback's replayCurrent is asked to reopen
 * the source, at most once per source because replayed blocks a second attempt.
 */
package com.elnoren.video.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * One MediaPlayer for AudioPlayerService: it prepares a source asynchronously, starts it once
 * prepared and reports the position every second while playing. A stream that fails after it
 * was prepared is handed back to the service once (replayCurrent) to be opened again.
 */
public class PlayerWrapper implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    public interface Callback {
        void onPrepared();

        void onPlayCompleted();

        /** Buffering started or ended (MediaPlayer.MEDIA_INFO_BUFFERING_START / _END). */
        void onBufferUpdate(int percent);

        /** How much of the stream is buffered, in percent. */
        void onProgressChanged(int progress);

        void onPositionUpdated(int position);

        void replayCurrent();
    }

    /**
     * Delay in milliseconds between position reports, one per second.
     */
    private static final int POSITION_INTERVAL = 1000;

    private final Context context;
    /**
     * Bound to the main looper, so positionTask and the callbacks it makes run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private Callback callback;
    private boolean prepared;
    private boolean replayed;

    /**
     * Reposts itself every second whatever the state and reports only while prepared and playing,
     * so a paused player keeps the loop alive without reports; only removeCallbacks in stop,
     * reset, onCompletion or onPrepared ends it.
     */
    private final Runnable positionTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && prepared && player.isPlaying()) {
                if (callback != null) {
                    callback.onPositionUpdated(player.getCurrentPosition());
                }
            }
            handler.postDelayed(this, POSITION_INTERVAL);
        }
    };

    public PlayerWrapper(Context context) {
        // Keeps the application context, which is used only for the wake mode, rather than the one
        // passed in.
        this.context = context.getApplicationContext();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private MediaPlayer getPlayer() {
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // A partial wake lock keeps the CPU running during playback with the screen off.
            player.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnBufferingUpdateListener(this);
            player.setOnErrorListener(this);
            player.setOnInfoListener(this);
        }
        return player;
    }

    /**
     * Opens path (a local file or a URL) and starts it as soon as it is prepared.
     */
    public void setDataSource(String path) {
        MediaPlayer mp = getPlayer();
        // Clearing the flags first keeps the control methods away from the player until the new
        // source is prepared.
        prepared = false;
        replayed = false;
        // Returns the player to the idle state that setDataSource requires, whatever state the
        // previous source left it in.
        mp.reset();
        try {
            mp.setDataSource(path);
            mp.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            // On failure the player stays unprepared, nothing plays and no callback is told.
            e.printStackTrace();
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        getPlayer().setDisplay(holder);
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    public void resume() {
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
        }
    }

    public void seekTo(int position) {
        if (player != null && prepared) {
            player.seekTo(position);
        }
    }

    public int getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    public void stop() {
        handler.removeCallbacks(positionTask);
        if (player != null) {
            // stop is only valid once prepared, so an unprepared player is released directly.
            if (prepared) {
                player.stop();
            }
            player.release();
            // Nulling it makes the next setDataSource build a fresh player through getPlayer.
            player = null;
        }
        prepared = false;
    }

    public void reset() {
        handler.removeCallbacks(positionTask);
        if (player != null) {
            // Unlike stop, keeps the MediaPlayer and its listeners for reuse.
            player.reset();
        }
        prepared = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        // Removing first ensures a single poll loop even when a player is prepared again.
        handler.removeCallbacks(positionTask);
        handler.postDelayed(positionTask, POSITION_INTERVAL);
        if (callback != null) {
            callback.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(positionTask);
        if (callback != null) {
            callback.onPlayCompleted();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (callback != null) {
            callback.onProgressChanged(percent);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START
                || what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            if (callback != null) {
                callback.onBufferUpdate(what);
            }
            // Buffering events are reported as handled; other info codes are left to the platform.
            return true;
        }
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Captured before reset clears prepared, so an error during preparation never triggers a
        // replay.
        boolean wasPrepared = prepared;
        reset();
        if (wasPrepared && !replayed && callback != null) {
            callback.replayCurrent();
            replayed = true; // after the replay's setDataSource, which clears it for a new source
        }
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }
}
