package com.calvodor.android.lps;

/** Receives what the push connection registered under a type delivers. */
public interface RKPushMessageListener {
    void onReciveMessage(String type, String message);

    void onReciveAuthResult(String type, boolean result);

    void onConnectionChange(String type, ConnectState state);
}
