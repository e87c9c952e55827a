package com.elnoren.mobile.chat.event;

/**
 * Marker event with no fields; posted when the contact data behind a list changed and the list should reload.
 */
public class RefreshEvent {
}
