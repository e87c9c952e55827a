package com.elnoren.mobile.chat.event;

/**
 * Marker event with no fields; posted when the unread bubble on the message tab was dragged away (clear all unread).
 */
public class MarkerF {
}
