// Stand-in for the Hyphenate (Easemob) IM SDK: com.hyphenate.chat.EMCallStateChangeListener.
package com.hyphenate.chat;

public interface EMCallStateChangeListener {
    enum CallState { CONNECTING, CONNECTED, ACCEPTED, DISCONNECTED }

    enum CallError { ERROR_NONE, REJECTED, ERROR_UNAVAILABLE, ERROR_BUSY, ERROR_NORESPONSE, ERROR_TRANSPORT }

    void onCallStateChanged(CallState callState, CallError error);
}
