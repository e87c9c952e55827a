package com.calvodor.multiVoice;

/** State of the running meeting. */
public abstract class RKCloudMeetingInfo {
    /** 2 dialing, 3 connected, 4 ended. */
    public abstract int getCallState();
}
