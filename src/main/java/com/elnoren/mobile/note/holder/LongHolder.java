/*
 * Boxes one long value that is fixed at construction and can only be read.
 */
package com.elnoren.mobile.note.holder;

public class LongHolder {
    private long value;

    public LongHolder(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
