/*
 * Declares no members; its instances carry no data beyond their class.
 */
package com.elnoren.mobile.chat.event;

public class GroupJoinedEvent {
}
