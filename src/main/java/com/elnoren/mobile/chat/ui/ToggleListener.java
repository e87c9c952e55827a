/*
 * Callback that receives the new on or off state of a toggle.
 */
package com.elnoren.mobile.chat.ui;

public interface ToggleListener {
    void onToggle(boolean on);
}
