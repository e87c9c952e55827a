/*
 * dial starts a meeting in roomId and hands in the callback that later reports its states. The
 * query and control methods then act on the meeting that dial started.
 */
package com.calvodor.multiVoice;

import com.calvodor.multiVoice.interfaces.RKCloudMeetingStateCallBack;

import java.util.Map;

import org.webrtc.SurfaceViewRenderer;

/** The multi-party meeting API. */
public abstract class RKCloudMeetingManager {
    public abstract void dial(String roomId, RKCloudMeetingType meetingType, RKCloudVMRslType vmRslType, RKCloudMeetingStateCallBack callback);

    public abstract void hangup();

    public abstract long getMeetingProgressTime();

    public abstract RKCloudMeetingInfo getMeetingInfo();

    public abstract Map<String, RKCloudMeetingUserBean> getAttendeeInfos();

    public abstract void mute(boolean muteStatus, RKCloudMeetingMuteType muteType);

    public abstract void setVideoQuality(RKVMVideoQuality quality);

    /**
     * Returns an int status. The chosen device is mapped to an android.hardware.Camera facing id
     * through getCamera.
     */
    public abstract int setCamera(RKMeetingCameraDevice camera);

    public abstract SurfaceViewRenderer getRemoteRenderer();
}
