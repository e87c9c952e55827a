/*
 * Holds an IM message together with two flags, marked and locked, which stay false until they are
 * set. The class only stores and returns these values and does no checks.
 */
package com.elnoren.mobile.live;

import com.ndk.cxim.CXIMMessage;

public class LiveMessageState {

    private CXIMMessage message;
    private boolean marked = false;
    private boolean locked = false;

    public CXIMMessage getMessage() {
        return message;
    }

    public void setMessage(CXIMMessage message) {
        this.message = message;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
