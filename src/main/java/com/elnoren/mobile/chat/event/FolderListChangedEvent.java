package com.elnoren.mobile.chat.event;

/**
 * Marker event with no fields; posted when the conversation folder list changed.
 */
public class FolderListChangedEvent {
}
