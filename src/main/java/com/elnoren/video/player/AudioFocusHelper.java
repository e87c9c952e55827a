/*
 * Tracks whether the app holds Android audio focus for music and passes focus changes to a
 * PlayerCallback. The constructor builds a listener that rewrites the shared focusState and calls
 * onGainFocus or onLoseFocus. releaseFocus and regainFocus read that same state to decide whether
 * to abandon or request focus, and change it only when the system grants the request. Below API 8
 * no listener is created and the state stays focused.
 */
package com.elnoren.video.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.os.Build;

public class AudioFocusHelper {

    /**
     * Starts as lost, so the first regainFocus on API 8 or later always sends a request.
     */
    private int focusState = STATE_LOST;

    public static final int STATE_LOST = 0;
    public static final int STATE_LOSS_TRANSIENT = 1;
    public static final int STATE_FOCUSED = 2;

    private OnAudioFocusChangeListener focusListener = null;
    AudioManager audioManager;
    PlayerCallback callback;

    public AudioFocusHelper(Context ctx, PlayerCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            focusListener = new OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    // With a null callback, focus events are dropped and focusState is left
                    // unchanged.
                    if (AudioFocusHelper.this.callback == null) {
                        return;
                    }
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            focusState = STATE_FOCUSED;
                            AudioFocusHelper.this.callback.onGainFocus();
                            break;
                        // 暂时失去了焦点
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            // A duckable transient loss maps to STATE_LOSS_TRANSIENT, while plain
                            // transient and permanent losses both map to STATE_LOST; every loss
                            // case calls onLoseFocus.
                            focusState = STATE_LOSS_TRANSIENT;
                            AudioFocusHelper.this.callback.onLoseFocus();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            // drop the audio focus
                            focusState = STATE_LOST;
                            AudioFocusHelper.this.callback.onLoseFocus();
                            break;
                        default:
                            break;
                    }
                }
            };
            this.callback = callback;
        } else {
            // Without the focus API the helper acts as if it always holds focus, and releaseFocus
            // and regainFocus then do nothing.
            focusState = STATE_FOCUSED;
        }
    }

    public boolean requestFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(focusListener);
    }

    public void releaseFocus() {
        // Only a granted abandon moves the state to lost; a refused one leaves it focused so a
        // later call can try again.
        if (focusState == STATE_FOCUSED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            if (abandonFocus()) {
                focusState = STATE_LOST;
            }
        }
    }

    public void regainFocus() {
        if (focusState != STATE_FOCUSED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            if (requestFocus()) {
                focusState = STATE_FOCUSED;
            }
        }
    }

    int getFocusState() {
        return focusState;
    }

}
