/*
 * Shared storage paths, a date format and millisecond durations: one day is 86,400,000 ms
 * (24×60×60×1000) and one minute is 60,000 ms.
 */
package com.elnoren.reminder.storage;

import android.os.Environment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class RemindConstants {
    public static String tempPath = "";
    public static String storageDir = Environment.getExternalStorageDirectory().toString()+"/ElnorenReminder";
    public static DateFormat dateTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    public static final Long ONE_DAY = 86400000L;
    public static final Long ONE_MINUTE = 60000L;
}
