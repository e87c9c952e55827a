package com.elnoren.mobile.audioplayer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.elnoren.video.player.PlayerWrapper;
import com.gartetor.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's audio play list player. It plays a list of Audio items one after another on the media
 * player of video.player.PlayerWrapper, in this process. With audio type 1 the address of each
 * item is asked of the AudioUrlProvider when the item is reached; otherwise the item's own path is
 * played. Progress, state and the activity coming to the front are passed to the callbacks set.
 */
public class AudioPlayerManager implements PlayerWrapper.Callback {

    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    /** Plays the list through once; any other mode starts over at the first item. */
    public static final int PLAY_MODE_ORDER = 0;
    /** Items are attachments whose address comes from the AudioUrlProvider. */
    public static final int AUDIO_TYPE_ATTACHMENT = 1;

    private static AudioPlayerManager instance;

    private Context appContext;
    private PlayerWrapper player;
    private int playMode = PLAY_MODE_ORDER;
    private int audioType;
    private long sessionId = -1;
    private int currentIndex = -1;
    private final List<Audio> audios = new ArrayList<>();

    private AudioUrlProvider urlProvider;
    private PlayProgressCallback progressCallback;
    private PlayStateCallback playStateCallback;
    private ActivityListener activityListener;

    public static synchronized AudioPlayerManager getInstance() {
        if (instance == null) {
            instance = new AudioPlayerManager();
        }
        return instance;
    }

    public boolean isConnected() {
        return player != null;
    }

    /**
     * Sets the player up and follows the activities of the app, then tells callback it is ready.
     */
    public void connect(Context context, ServiceConnectionCallback callback) {
        if (player == null) {
            appContext = context.getApplicationContext();
            player = new PlayerWrapper(appContext);
            player.setCallback(this);
            ((Application) appContext).registerActivityLifecycleCallbacks(activityCallbacks);
        }
        if (callback != null) {
            callback.onConnected();
        }
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public void setAudioType(int audioType) {
        this.audioType = audioType;
    }

    public void setUrlProvider(AudioUrlProvider urlProvider) {
        this.urlProvider = urlProvider;
    }

    public void setProgressCallback(PlayProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    public void setPlayStateCallback(PlayStateCallback playStateCallback) {
        this.playStateCallback = playStateCallback;
    }

    public void setActivityListener(ActivityListener activityListener) {
        this.activityListener = activityListener;
    }

    /**
     * Starts play session id on list at startIndex. title names the list; this player shows no
     * list of its own, so it is not kept.
     */
    public void play(long id, String title, List<Audio> list, int startIndex) {
        sessionId = id;
        audios.clear();
        audios.addAll(list);
        playIndex(startIndex);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            setState(STATE_PAUSED);
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
        currentIndex = -1;
        setState(STATE_IDLE);
    }

    private void playIndex(final int index) {
        if (index < 0 || index >= audios.size()) {
            stop();
            return;
        }
        currentIndex = index;
        player.reset();
        if (audioType == AUDIO_TYPE_ATTACHMENT && urlProvider != null) {
            urlProvider.fetchUrl(sessionId, index, urlListener);
        } else {
            player.setDataSource(audios.get(index).getPath());
        }
    }

    private final AudioUrlListener urlListener = new AudioUrlListener() {
        @Override
        public void onFetchStart(long id, int index) {
        }

        @Override
        public void onFetchSuccess(long id, int index, String url) {
            // A late answer for an item the player has moved past is dropped.
            if (id == sessionId && index == currentIndex) {
                player.setDataSource(url);
            }
        }

        @Override
        public void onFetchError(long id, int index, String code, String message) {
            if (id == sessionId && index == currentIndex) {
                if (message != null) {
                    ToastUtils.showMessage(appContext, message);
                }
                currentIndex = -1;
                setState(STATE_IDLE);
            }
        }
    };

    private void setState(int state) {
        if (playStateCallback != null) {
            playStateCallback.onStateChanged(appContext, state);
        }
    }

    // PlayerWrapper.Callback

    @Override
    public void onPrepared() {
        if (progressCallback != null) {
            int start = progressCallback.getStartPosition(sessionId, currentIndex);
            if (start > 0) {
                player.seekTo(start);
            }
        }
        setState(STATE_PLAYING);
    }

    @Override
    public void onPlayCompleted() {
        if (progressCallback != null) {
            progressCallback.onComplete(sessionId);
        }
        if (currentIndex + 1 < audios.size()) {
            playIndex(currentIndex + 1);
        } else if (playMode != PLAY_MODE_ORDER) {
            playIndex(0);
        } else {
            currentIndex = -1;
            setState(STATE_IDLE);
        }
    }

    @Override
    public void onBufferUpdate(int percent) {
    }

    @Override
    public void onProgressChanged(int progress) {
    }

    @Override
    public void onPositionUpdated(int position) {
        if (progressCallback != null) {
            progressCallback.onProgress(sessionId, currentIndex, position);
        }
    }

    @Override
    public void replayCurrent() {
        playIndex(currentIndex);
    }

    private final Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            if (activityListener != null) {
                activityListener.onActivityChanged(activity);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /** Told each time an activity of the app comes to the front. */
    public interface ActivityListener {
        void onActivityChanged(Activity activity);
    }
}
