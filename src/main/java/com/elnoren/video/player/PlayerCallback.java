/*
 * Receives audio focus changes: one call on gaining focus, one on losing it.
 */
package com.elnoren.video.player;

public interface PlayerCallback {
    void onGainFocus();
    void onLoseFocus();
}
