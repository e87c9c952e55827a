/*
 * Plays one audio clip at a time from a URL or a file through a single static MediaPlayer, and
 * reports start, pause and stop to one static listener. Playing a new source first calls stop,
 * which releases the player, while playing the same source again reuses the existing player. URL
 * sources are prepared asynchronously and start in onPrepared; file sources are prepared
 * synchronously and started at once. Completion of either calls stop.
 */
package com.elnoren.core.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

public class VoicePlayer {
    private static MediaPlayer player;
    /**
     * A caller-supplied tag for what is playing; stop and pause reset it to an empty string.
     */
    public static String currentSource = "";
    private static String currentUrl;
    private static PlayerListener listener;
    private static File currentFile;
    /**
     * Set only by pause, and read only by the URL overload to decide whether to resume.
     */
    private static boolean paused;

    public static void setListener(PlayerListener newListener) {
        // The outgoing listener gets onStop before it is replaced, even if nothing is playing.
        if (listener != null) {
            listener.onStop();
        }
        listener = newListener;
    }

    public static void stop() {
        // currentUrl and currentFile are left as they are, so playing the same source after a stop
        // finds no player and builds and prepares a new one.
        currentSource = "";
        paused = false;
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        if (listener != null) {
            listener.onStop();
        }
    }

    public static void play(Context context, final String url, String source) {
        currentFile = null;
        currentSource = source;
        // A different URL stops current playback first. The same URL keeps the existing player,
        // which resumes if it was paused.
        if (currentUrl == null || !currentUrl.equals(url)) {
            stop();
            currentUrl = url;
        }
        if (listener != null) {
            // onStart is sent before the player exists or has prepared, including when the same
            // URL is already playing and nothing else happens.
            listener.onStart();
        }
        if (player == null) {
            AudioManager mAudioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            player = new MediaPlayer();
            // Routes output to the normal media stream with the speakerphone off before the data
            // source is set.
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mAudioManager.setSpeakerphoneOn(false);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                // 监听prepare方法是否结束
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        Log.d("RecordVoicePlayUtil", "onPrepared");
                        player.start();
                    }
                });
                player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        Log.d("RecordVoicePlayUtil", "onBufferingUpdate:" + percent);
                    }
                });
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // The clip's natural end runs the full stop, which releases the player and
                        // tells the listener.
                        stop();
                    }
                });
                player.setDataSource(url);
                // Preparation is asynchronous, and playback begins in onPrepared. A failure is
                // printed, and the created player is released.
                player.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                stop();
            }
        } else if (paused) {
            paused = false;
            player.start();
        }
    }

    public static void play(Context context, File file, String source) {
        // Clearing currentUrl means a later URL play always stops this file first.
        currentUrl = null;
        currentSource = source;
        if (currentFile == null || !currentFile.equals(file)) {
            stop();
            currentFile = file;
        }
        // A missing file returns after any stop above but before the listener hears onStart.
        if (!file.exists()) {
            return;
        }
        if (listener != null) {
            listener.onStart();
        }
        if (player == null) {
            AudioManager mAudioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            player = new MediaPlayer();
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mAudioManager.setSpeakerphoneOn(false);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                FileInputStream fis = new FileInputStream(file);
                try {
                    player.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }
                // Synchronous prepare, so start below can run straight away; any failure stops and
                // returns before start.
                player.prepare();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stop();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                stop();
                return;
            }
        }
        // Also reached when the player already exists for this file, so replaying it or resuming
        // after a pause calls start on the existing player.
        player.start();
    }

    public static void pause() {
        currentSource = "";
        // The listener gets onPause even when nothing was playing, and currentSource is cleared
        // either way.
        if (player != null && player.isPlaying()) {
            player.pause();
            paused = true;
        }
        if (listener != null) {
            listener.onPause();
        }
    }

    public interface PlayerListener {
        public void onPause();

        public void onStart();

        public void onStop();
    }
}
