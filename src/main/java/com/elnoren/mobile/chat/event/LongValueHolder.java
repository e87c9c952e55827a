/*
 * Wraps one long value that is fixed at construction and has no setter.
 */
package com.elnoren.mobile.chat.event;

public class LongValueHolder {
    private long value;

    public LongValueHolder(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
