/*
 * Public fields are set directly, and only callState is exposed through the abstract getter.
 */
package com.calvodor.multiVoice.impl;

import com.calvodor.multiVoice.RKCloudMeetingInfo;

public class RKCloudMeetingInfoImpl extends RKCloudMeetingInfo {
    public int callState;
    public String extension;
    public int meetingType;

    @Override
    public int getCallState() {
        return callState;
    }
}
