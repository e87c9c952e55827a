/*
 * Wraps one int that is fixed at construction and returned by getValue.
 */
package com.elnoren.mobile.chat.event;

public class IntHolder {
    private int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
