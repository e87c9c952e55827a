package com.elnoren.reminder.storage;

/**
 * Time spans in milliseconds, as AlarmManager and RemindBean times use them.
 */
public class TimeConstants {
    public static final long ONE_MINUTE = 60 * 1000L;
}
