package com.elnoren.mobile.chat.util;

import android.content.Context;

import com.elnoren.mobile.util.TimeFormatUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Time texts of chat-style lists: message headers and list rows. The relative form is the one of
 * {@link TimeFormatUtil}.
 */
public class TimeFormatUtils {

    public static String formatRelativeTime(long time, Context context) {
        return TimeFormatUtil.formatRelativeTime(time, context);
    }

    /**
     * List row time: "HH:mm" today, the relative day text yesterday, otherwise the date.
     */
    public static String formatTime(long time, Context context) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        if (isSameDay(now, then)) {
            return new SimpleDateFormat("HH:mm").format(new Date(time));
        }
        return TimeFormatUtil.formatRelativeTime(time, context);
    }

    public static String formatTime(long time, boolean showFullDate) {
        return format(time, showFullDate);
    }

    /**
     * Message header time: "HH:mm" today, "MM-dd HH:mm" this year, "yyyy-MM-dd HH:mm" before;
     * with showFullDate the whole date is always given.
     */
    public static String format(long time, boolean showFullDate) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern;
        if (showFullDate || now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (isSameDay(now, then)) {
            pattern = "HH:mm";
        } else {
            pattern = "MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
