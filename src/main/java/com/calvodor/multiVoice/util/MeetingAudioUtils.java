package com.calvodor.multiVoice.util;

import android.media.AudioManager;

public class MeetingAudioUtils {
    /** The audio mode for a meeting call: voice communication. */
    public static int getAudioMode() {
        return AudioManager.MODE_IN_COMMUNICATION;
    }
}
