package com.elnoren.mobile.chat.bean;

/**
 * A user named in a chat tip (for example one invited into a chat): uid and display name.
 */
public class BaseUser {
    private String uid;
    private String name;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
