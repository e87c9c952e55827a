/*
 * Declares how a player reports an exception, and info codes with a boolean result.
 */
package com.elnoren.mobile.audioplayer;

public interface PlayerErrorListener {
    void onError(Exception e);
    boolean onInfo(int what, int extra);
}
