/*
 * Mutable attendee record. Public fields carry the server data, while the account and mute flag
 * are private and reached through the setters and the abstract getters. Nothing here sets mute
 * from state.
 */
package com.calvodor.multiVoice.impl;

import com.calvodor.multiVoice.RKCloudMeetingUserBean;

public class RKCloudMeetingUserBeanImpl extends RKCloudMeetingUserBean {
    public String uid;
    public int role;
    /** Server member state; 4 means muted. */
    public int state;
    private String attendeeAccount;
    private boolean mute;

    @Override
    public String getAttendeeAccount() {
        return attendeeAccount;
    }

    public void setAttendeeAccount(String attendeeAccount) {
        this.attendeeAccount = attendeeAccount;
    }

    @Override
    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }
}
