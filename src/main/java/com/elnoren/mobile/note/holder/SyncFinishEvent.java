package com.elnoren.mobile.note.holder;

/**
 * Posted on the default EventBus when a note sync has ended, whatever its outcome.
 */
public class SyncFinishEvent {
}
