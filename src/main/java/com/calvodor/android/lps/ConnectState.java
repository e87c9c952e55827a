package com.calvodor.android.lps;

/** State of the long-lived push connection. */
public enum ConnectState {
    CONNECTING, CONNECTED, DISCONNECTED
}
