/*
 * List of MessageItem inherited from TList, plus an unread count and an update time that Gson
 * fills by field name.
 */
package com.elnoren.mobile.chat;

import com.gartetor.to.TList;

public class MessageTList extends TList<MessageItem>{
    private int noRead;
    private long updateTime;

    public int getNoRead() {
        return noRead;
    }

    public void setNoRead(int noRead) {
        this.noRead = noRead;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
