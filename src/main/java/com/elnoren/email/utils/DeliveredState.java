/*
 * Delivery outcomes for a message, with INITIAL before any outcome is known.
 */
package com.elnoren.email.utils;

public enum DeliveredState {
    INITIAL,
    MESSAGE_DELIVERED,
    MESSAGE_NOT_DELIVERED,
    MESSAGE_PARTIALLY_DELIVERED,
}
