/*
 * Empty class with no members; an instance carries nothing but its type.
 */
package com.elnoren.mobile.chat.event;

public class ChatListRefreshEvent {
}
