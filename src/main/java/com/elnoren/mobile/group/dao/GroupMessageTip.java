/*
 * Plain holder for one user's tip settings for one group, filled and read only through its getters
 * and setters; no method checks or converts a value.
 */
package com.elnoren.mobile.group.dao;

/**
 * One user's message tip settings for one group (a row of tb_group_message_tip).
 */
public class GroupMessageTip {

    private String userId;
    private String groupId;
    private String groupBBSId;
    private long lastUpdateTime;
    /**
     * Kept as an int to match the integer suppress_tip column of GroupMessageTipTable; this class
     * enforces no range on it.
     */
    private int suppressTip;

    public GroupMessageTip() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupBBSId() {
        return groupBBSId;
    }

    public void setGroupBBSId(String groupBBSId) {
        this.groupBBSId = groupBBSId;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getSuppressTip() {
        return suppressTip;
    }

    public void setSuppressTip(int suppressTip) {
        this.suppressTip = suppressTip;
    }
}
