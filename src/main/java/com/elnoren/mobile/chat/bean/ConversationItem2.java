/*
 * Wraps an EMConversation and caches its last message, unread count, id and group flag the first
 * time each is read. Later reads return the cached value even if the conversation has changed
 * since.
 */
package com.elnoren.mobile.chat.bean;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

/**
 * 会话
 */
public class ConversationItem2 {
    private EMConversation conversation;

    private EMMessage lastMessage;

    /**
     * -1 marks "not read yet". A real count of 0 is cached like any other value.
     */
    private int unreadCount = -1;

    private String conversationId;

    /**
     * A boxed Boolean, so null can mean "not read yet" apart from true or false.
     */
    private Boolean group;

    public ConversationItem2(EMConversation conversation) {
        this.conversation = conversation;
    }

    public EMConversation getConversation() {
        return conversation;
    }

    public EMMessage getLastMessage() {
        // A null last message is not cached, so a conversation with no messages is asked again on
        // every call.
        if (lastMessage == null) {
            lastMessage = conversation.getLastMessage();
        }
        return lastMessage;
    }

    public int getUnreadCount() {
        if (unreadCount == -1) {
            unreadCount = conversation.getUnreadMsgCount();
        }
        return unreadCount;
    }

    public String getConversationId() {
        if (conversationId == null) {
            conversationId = conversation.conversationId();
        }
        return conversationId;
    }

    public boolean isGroup() {
        if (group == null) {
            group = conversation.isGroup();
        }
        return group;
    }
}
