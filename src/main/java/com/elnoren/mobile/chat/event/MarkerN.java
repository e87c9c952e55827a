package com.elnoren.mobile.chat.event;

/**
 * Marker event with no fields; posted when an @mention span in a chat message is clicked.
 */
public class MarkerN {
}
