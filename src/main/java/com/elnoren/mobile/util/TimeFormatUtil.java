/*
 * Formats a millisecond timestamp for display: as elapsed time relative to now, or as a date that
 * omits the year when it falls in the current year. All patterns use SimpleDateFormat with the
 * default locale and time zone.
 */
package com.elnoren.mobile.util;

import android.content.Context;

import com.elnoren.mobile.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatUtil {
    // start 获取时间差展示为朋友圈样式
    public static String formatRelativeTime(long time, Context context) {
        long res = System.currentTimeMillis() - time;
        // Timestamps in the future give a negative difference and so also count as just now.
        if (res < getMinuteMillis()) {
            return context.getString(R.string.pcenter_replyme_Justnow);
        } else if (res < getHourMillis()) {
            // Integer division floors, e.g. 150,000 ms is 2 minutes; the thresholds are elapsed
            // time, so 30 hours ago reads as yesterday whatever the calendar day.
            return res / getMinuteMillis() + context.getString(R.string.pcenter_replyme_minutesago);
        } else if (res < getDayMillis()) {
            return res / getHourMillis() + context.getString(R.string.pcenter_replyme_hoursago);
        } else if (res < getTwoDayMillis()) {
            return context.getString(R.string.pcenter_replyme_yestoday);
        } else {
            Calendar now = Calendar.getInstance();
            int nowYear = now.get(Calendar.YEAR);
            // The same Calendar first yields the current year and is then moved to time to compare
            // years.
            now.setTimeInMillis(time);
            if (nowYear == now.get(Calendar.YEAR)) {
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
                return sdf.format(new Date(time)).toString();
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                return sdf.format(new Date(time)).toString();
            }
        }
    }

    public static long getHourMillis() {
        return getMinuteMillis() * 60;
    }

    public static long getDayMillis() {
        return getHourMillis() * 24;
    }

    public static long getTwoDayMillis() {
        return getDayMillis() * 2;
    }

    public static long getMinuteMillis() {
        return 1000 * 60;
    }

    public static String formatDateTime(long time) {
        String res = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)).toString();
        // The year test is a string prefix check of the formatted date against the current year's
        // digits.
        if (res.startsWith(""+Calendar.getInstance().get(Calendar.YEAR))) {
            return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time)).toString();
        } else {
            return res;
        }
    }

    public static String formatSmartDate(long time) {
        Calendar now = Calendar.getInstance();
        int nowYear = now.get(Calendar.YEAR);
        now.setTimeInMillis(time);
        // Same-year dates keep the time of day; dates from other years show only the date.
        if (nowYear == now.get(Calendar.YEAR)) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            return sdf.format(new Date(time)).toString();
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            return sdf.format(new Date(time)).toString();
        }
    }
    // end 获取时间差展示为朋友圈样式
}
