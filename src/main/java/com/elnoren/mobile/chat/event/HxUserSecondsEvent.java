/*
 * Declares nothing, so its instances carry no information beyond their type.
 */
package com.elnoren.mobile.chat.event;

public class HxUserSecondsEvent {
}
