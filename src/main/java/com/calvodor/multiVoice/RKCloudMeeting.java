package com.calvodor.multiVoice;

import com.calvodor.multiVoice.impl.RKCloudMeetingManagerImpl;

/**
 * Entry of the meeting module: rkCloudMeetingManager is null until init() has run (after the SDK
 * base has been initialised, since it reads RKCloud.getContext()).
 */
public class RKCloudMeeting {
    public static RKCloudMeetingManager rkCloudMeetingManager;

    public static synchronized void init() {
        RKCloudMeetingManagerImpl impl = RKCloudMeetingManagerImpl.getInnerInstance();
        impl.init();
        rkCloudMeetingManager = impl;
    }
}
