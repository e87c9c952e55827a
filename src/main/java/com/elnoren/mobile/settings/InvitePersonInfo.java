package com.elnoren.mobile.settings;

/**
 * One person who joined with the user's invite code, as the invite list (ApiUrls
 * getInviteUserListUrl) gives it.
 */
public class InvitePersonInfo {

    private String uid;
    private String puid;
    private String name;
    private String pic;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }
}
