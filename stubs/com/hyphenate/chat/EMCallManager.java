// Stand-in for the Hyphenate (Easemob) IM SDK: com.hyphenate.chat.EMCallManager (voice calls; no audio device).
package com.hyphenate.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Voice calls of the local IM client. There is no audio path: a call only moves through its states, and each state
 * is reported to the registered call state listeners.
 */
public class EMCallManager {
    private final List<EMCallStateChangeListener> listeners = new CopyOnWriteArrayList<EMCallStateChangeListener>();
    private String peer;

    EMCallManager() {
    }

    /** The broadcast action of an incoming call ("from" and "type" extras). */
    public String getIncomingCallBroadcastAction() {
        return EMClient.getInstance().packageName() + ".action.incomingcall";
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.add(listener);
    }

    public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.remove(listener);
    }

    /** Starts an outgoing call: CONNECTING, then CONNECTED; a user that is not signed in gets ERROR_UNAVAILABLE. */
    public synchronized void makeVoiceCall(String username) {
        if (!EMClient.getInstance().isConnected() || peer != null) {
            report(EMCallStateChangeListener.CallState.DISCONNECTED,
                    peer != null ? EMCallStateChangeListener.CallError.ERROR_BUSY
                            : EMCallStateChangeListener.CallError.ERROR_UNAVAILABLE);
            return;
        }
        peer = username;
        report(EMCallStateChangeListener.CallState.CONNECTING, EMCallStateChangeListener.CallError.ERROR_NONE);
        report(EMCallStateChangeListener.CallState.CONNECTED, EMCallStateChangeListener.CallError.ERROR_NONE);
    }

    public synchronized void answerCall() {
        report(EMCallStateChangeListener.CallState.ACCEPTED, EMCallStateChangeListener.CallError.ERROR_NONE);
    }

    public synchronized void endCall() {
        peer = null;
        report(EMCallStateChangeListener.CallState.DISCONNECTED, EMCallStateChangeListener.CallError.ERROR_NONE);
    }

    private void report(EMCallStateChangeListener.CallState state, EMCallStateChangeListener.CallError error) {
        for (EMCallStateChangeListener listener : listeners) {
            listener.onCallStateChanged(state, error);
        }
    }
}
