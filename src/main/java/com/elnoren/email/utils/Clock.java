package com.elnoren.email.utils;

/**
 * Provides the system time in milliseconds.
 */
public class Clock {
    /**
     * A default instance that returns the System time.
     */
    public static final Clock INSTANCE = new Clock();

    /**
     * Returns the system time in milliseconds.
     *
     * @return System time in milliseconds.
     */
    public long now() {
        return System.currentTimeMillis();
    }

    /**
     * Protected so tests can subclass it with a controllable time.
     */
    protected Clock() {
    }
}
