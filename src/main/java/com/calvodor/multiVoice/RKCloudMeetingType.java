package com.calvodor.multiVoice;

/** Audio-only or video meeting; the number is what the server's "type" parameter takes. */
public enum RKCloudMeetingType {
    MEETING_TYPE_AUDIO(0), MEETING_TYPE_VIDEO(1);

    private final int meetingType;

    RKCloudMeetingType(int meetingType) {
        this.meetingType = meetingType;
    }

    public int getMeetingType() {
        return meetingType;
    }
}
