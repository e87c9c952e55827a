package com.elnoren.mobile.live;

/**
 * How the live window is shown: NORMAL is the window at the top of the live page with the chat
 * below it, FULL_SCREEN fills the screen (landscape) and hides the chat.
 */
public enum WindowStyle {
    NORMAL,
    FULL_SCREEN
}
