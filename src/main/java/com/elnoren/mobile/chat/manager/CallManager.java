/*
 * Base for call handling. Subclasses share the call state, ringtone, audio manager and an EMClient
 * call-state listener through protected fields. The state starts at NORMAL. initAudio must run
 * before releaseCall or enableSpeaker, because both use audioManager directly, while
 * disableSpeaker checks it for null first. releaseCall stops the ringtone, restores normal audio
 * mode, unmutes the microphone and unregisters the listener.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;

import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;

public class CallManager {
    public enum CallingState {
        CANCED,
        NORMAL,
        REFUESD,
        BEREFUESD,
        UNANSWERED,
        OFFLINE,
        NORESPONSE,
        BUSY,

        CONNECTING, CONNECTED,
        /**
         * 正在通话
         */
        IN_CALL,

        FINISH,

        DISCONNNECTED,
        ERROR;

    }

    protected Context context;

    protected CallingState state;

    protected Ringtone ringtone;


    protected String peerName;
    protected AudioManager audioManager;

    protected boolean incoming;
    protected String callId;

    protected EMCallStateChangeListener callStateListener;

    protected int audioMode; // 音频输出模式

    protected String userName;

    /**
     * Protected, so instances come only from subclasses or from this package.
     */
    protected CallManager(Context context) {
        state = CallingState.NORMAL;
        this.context = context;
    }

    public void initAudio() {
        // Uses the context given to the constructor to fetch the system audio service.
        audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
    }

    public CallingState getState() {
        return state;
    }

    public boolean isIncoming() {
        return incoming;
    }

    protected void setAudioMode(int mode) {

    }

    protected void releaseCall() {
        // Stops the ringtone only if one exists and is playing, so calling this with no ringtone
        // is fine.
        if (ringtone != null && ringtone.isPlaying())
            ringtone.stop();

        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setMicrophoneMute(false);
        if (callStateListener != null) {
            // Only unregisters the listener; the field keeps its reference.
            EMClient.getInstance().callManager().removeCallStateChangeListener(callStateListener);
        }

    }

    protected void enableSpeaker() {
        // Any exception from the audio service is only printed, so a failed speaker switch does
        // not break the calling flow.
        try {
            if (!audioManager.isSpeakerphoneOn())
                audioManager.setSpeakerphoneOn(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void disableSpeaker() {
        try {
            if (audioManager != null && audioManager.isSpeakerphoneOn())
                audioManager.setSpeakerphoneOn(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
