/*
 * Has no fields or methods, so its instances hold no data beyond their class.
 */
package com.elnoren.mobile.chat.event;

public class ChatRoomCreatedEvent {
}
