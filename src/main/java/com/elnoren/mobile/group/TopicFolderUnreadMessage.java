/*
 * Records, for one user and one topic folder of a group, when the folder was last seen and whether
 * unread reminders for it are turned off.
 */
package com.elnoren.mobile.group;

/**
 * Per user and folder: when the folder's topics were last seen and whether its unread reminder is turned off.
 */
public class TopicFolderUnreadMessage {

    /**
     * The user, group and folder ids are held as strings, not numbers, so lookups must compare
     * them as text.
     */
    private String uid;
    private String groupId;
    private String folderId;
    /**
     * Defaults to 0 until it is set.
     */
    private long lastUpdateTime;
    /**
     * Defaults to false, so a newly created record has reminders turned on until this is set to
     * true.
     */
    private boolean cancelUnreadMsgRemind;

    public TopicFolderUnreadMessage() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public boolean isCancelUnreadMsgRemind() {
        return cancelUnreadMsgRemind;
    }

    public void setCancelUnreadMsgRemind(boolean cancelUnreadMsgRemind) {
        this.cancelUnreadMsgRemind = cancelUnreadMsgRemind;
    }
}
