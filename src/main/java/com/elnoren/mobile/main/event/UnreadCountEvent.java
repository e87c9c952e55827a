package com.elnoren.mobile.main.event;

/**
 * Posted (sticky) when the unread counts change; the bottom bar shows them as badges on the
 * Message and Mine tabs.
 */
public class UnreadCountEvent {

    private final int messageCount;
    private final int mineCount;

    public UnreadCountEvent(int messageCount, int mineCount) {
        this.messageCount = messageCount;
        this.mineCount = mineCount;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public int getMineCount() {
        return mineCount;
    }
}
