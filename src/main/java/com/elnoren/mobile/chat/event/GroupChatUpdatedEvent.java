package com.elnoren.mobile.chat.event;

/**
 * Marker event with no fields; posted when the cached group chat list was updated.
 */
public class GroupChatUpdatedEvent {
}
