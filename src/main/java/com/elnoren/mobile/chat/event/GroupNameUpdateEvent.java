/*
 * Empty class, so an instance holds nothing but its own type.
 */
package com.elnoren.mobile.chat.event;

public class GroupNameUpdateEvent {
}
