package com.elnoren.mobile.login;

/**
 * Posted when a push message says this device now belongs to another account than the one
 * signed in.
 */
public class AccountChangedEvent {
}
