package com.elnoren.mobile.chat;

import com.gartetor.to.TData;

/**
 * Server answer of a message list page: result, messages and the list of MessageItem with its
 * unread count and update time.
 */
public class MessageTDataList extends TData<MessageTList> {
}
