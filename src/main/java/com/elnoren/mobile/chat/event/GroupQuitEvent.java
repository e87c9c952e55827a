/*
 * No fields or methods are declared, so instances carry no data.
 */
package com.elnoren.mobile.chat.event;

public class GroupQuitEvent {
}
