package com.calvodor.multiVoice.interfaces;

/** Told about the meeting call and its attendees. */
public interface RKCloudMeetingStateCallBack {
    /** callState: 2 dialing, 3 connected, 4 ended; stateReason says why. */
    void onCallStateCallback(int callState, int stateReason);

    /** status: 1 joined, 2 left, 3 unmuted, 4 muted. */
    void onConfMemberStateChangeCallBack(String attendee, int status);

    /** The attendee list was synchronised with the server. */
    void onConfStateSYNCallBack();

    void onConfStateChangeCallBack();
}
