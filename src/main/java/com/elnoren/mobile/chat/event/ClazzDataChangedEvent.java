package com.elnoren.mobile.chat.event;

/**
 * Marker event with no fields; posted when the cached class/course chat data changed.
 */
public class ClazzDataChangedEvent {
}
