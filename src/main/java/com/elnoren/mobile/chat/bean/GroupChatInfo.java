package com.elnoren.mobile.chat.bean;

/**
 * Server information of one group chat, as returned in a data list by the group chat APIs.
 */
public class GroupChatInfo {
    private String groupChatId;

    public String getGroupChatId() {
        return groupChatId;
    }

    public void setGroupChatId(String groupChatId) {
        this.groupChatId = groupChatId;
    }
}
