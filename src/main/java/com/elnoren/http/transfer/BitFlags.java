/*
 * Wraps an int and reports whether its lowest bit is set; instances come from the static of
 * factory.
 */
package com.elnoren.http.transfer;

public final class BitFlags {
    private static final int FLAG_ONE = 1;
    private int flags;

    BitFlags(int i) {
        this.flags = i;
    }

    public static BitFlags of(int i) {
        return new BitFlags(i);
    }

    public boolean isFlagSet() {
        return (this.flags & 1) == 1;
    }
}
