/*
 * Shared month-day and hour-minute formatter, for example 03-15 09:30.
 */
package com.elnoren.reminder.storage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ShortDateFormats {
    public static DateFormat format = new SimpleDateFormat("MM-dd HH:mm");

}
