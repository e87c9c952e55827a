package com.calvodor.multiVoice;

/** One attendee of the running meeting. */
public abstract class RKCloudMeetingUserBean {
    public abstract String getAttendeeAccount();

    public abstract boolean isMute();
}
