/*
 * Wraps one call error value from the Hyphenate call-state listener API, set once at construction
 * and read through getError.
 */
package com.elnoren.mobile.chat.event;

import com.hyphenate.chat.EMCallStateChangeListener;

public class CallErrorHolder {
    private EMCallStateChangeListener.CallError error;

    public CallErrorHolder(EMCallStateChangeListener.CallError error) {
        this.error = error;
    }

    public EMCallStateChangeListener.CallError getError() {
        return error;
    }
}
