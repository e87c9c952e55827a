/*
 * Base type for anything that receives an integer event id with optional arguments.
 */
package com.elnoren.core.util;

public abstract class EventTarget {
    protected abstract void onEvent(int eventId, Object... param);
}
