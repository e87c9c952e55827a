package com.calvodor.multiVoice;

/** What mute() silences: the microphone, the camera, or both. */
public enum RKCloudMeetingMuteType {
    MEETING_MUTE_TYPE_AUDIO, MEETING_MUTE_TYPE_VIDEO, MEETING_MUTE_TYPE_ALL
}
