/*
 * Empty class; an instance carries no data beyond its type.
 */
package com.elnoren.mobile.chat.event;

public class MissionCountEvent {
}
