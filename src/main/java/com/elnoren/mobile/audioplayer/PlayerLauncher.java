/*
 * Declares starting the player from a context at a given playlist index.
 */
package com.elnoren.mobile.audioplayer;

import android.content.Context;

public interface PlayerLauncher {
    void launch(Context context, int lastPlayingIndex);
}
