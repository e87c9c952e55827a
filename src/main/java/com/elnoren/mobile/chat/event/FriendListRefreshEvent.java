/*
 * Has no fields or methods, so an instance conveys only its type.
 */
package com.elnoren.mobile.chat.event;

public class FriendListRefreshEvent {
}
