/*
 * Tracks the state of the single voice call through the IM client's call-state callbacks.
 * getInstance builds it once on the application context. The constructor registers a listener that
 * writes IM call states into the state field inherited from CallManager. makeCall, onIncomingCall,
 * answerCall and endCall drive the IM call manager and set peerName and incoming. isCalling reads
 * that state from anywhere, without needing a Context.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;

/**
 * The one voice call the app can be in. It follows the IM client's call states: a call is going
 * on from the outgoing dial or the incoming ring until it is disconnected.
 */
public class VoiceCallManager extends CallManager {
    private static VoiceCallManager instance;

    public static synchronized VoiceCallManager getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceCallManager(context.getApplicationContext());
        }
        return instance;
    }

    /** True while a voice call is ringing, being set up or connected. */
    public static boolean isCalling() {
        // Before any instance exists there is no listener, so no call can be in progress.
        if (instance == null) {
            return false;
        }
        CallingState state = instance.getState();
        return state == CallingState.CONNECTING || state == CallingState.CONNECTED
                || state == CallingState.IN_CALL;
    }

    private VoiceCallManager(Context context) {
        super(context);
        // Only CONNECTING, CONNECTED, ACCEPTED and DISCONNECTED change the state; every other IM
        // state leaves it as it was. ACCEPTED maps to IN_CALL.
        callStateListener = new EMCallStateChangeListener() {
            @Override
            public void onCallStateChanged(CallState callState, CallError error) {
                switch (callState) {
                    case CONNECTING:
                        state = CallingState.CONNECTING;
                        break;
                    case CONNECTED:
                        state = CallingState.CONNECTED;
                        break;
                    case ACCEPTED:
                        state = CallingState.IN_CALL;
                        break;
                    case DISCONNECTED:
                        // A disconnect is turned into an end state according to why the call
                        // ended.
                        state = toEndState(error);
                        break;
                    default:
                        break;
                }
            }
        };
        EMClient.getInstance().callManager().addCallStateChangeListener(callStateListener);
    }

    /**
     * Each known error gets its own end state; any other error value ends as FINISH. For example,
     * ERROR_BUSY gives BUSY, which isCalling treats as not calling.
     */
    private static CallingState toEndState(EMCallStateChangeListener.CallError error) {
        switch (error) {
            case REJECTED:
                return CallingState.BEREFUESD;
            case ERROR_UNAVAILABLE:
                return CallingState.OFFLINE;
            case ERROR_BUSY:
                return CallingState.BUSY;
            case ERROR_NORESPONSE:
                return CallingState.NORESPONSE;
            case ERROR_TRANSPORT:
                return CallingState.ERROR;
            default:
                return CallingState.FINISH;
        }
    }

    /** Dials the user. */
    public void makeCall(String username) {
        // The state is not set here. It becomes CONNECTING only when the IM client reports that
        // state to the listener.
        peerName = username;
        incoming = false;
        EMClient.getInstance().callManager().makeVoiceCall(username);
    }

    /** An incoming call from the user rings. */
    public void onIncomingCall(String username) {
        peerName = username;
        incoming = true;
        // The state is set directly, so isCalling returns true while the call is still ringing and
        // before any IM state arrives.
        state = CallingState.CONNECTING;
    }

    public void answerCall() {
        EMClient.getInstance().callManager().answerCall();
    }

    public void endCall() {
        EMClient.getInstance().callManager().endCall();
    }
}
