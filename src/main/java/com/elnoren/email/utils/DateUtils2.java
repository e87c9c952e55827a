/*
 * Turns a date into a short Chinese label for how long ago it was: just now, minutes or hours ago,
 * yesterday or the day before, month-day, or the year. The first case that fits wins, checked from
 * the finest to the coarsest.
 */
package com.elnoren.email.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils2 {

    private static final long ONE_SECOND_MS = 1000;
    private static final long ONE_MINUTE_MS = 60 * ONE_SECOND_MS;
    private static final long ONE_HOUR_MS = 60 * ONE_MINUTE_MS;
    private static final long ONE_DAY_MS = 24 * ONE_HOUR_MS;
    private static final String MONTH_DAY_PATTERN = "MM-dd";
    private static final String YEAR_PATTERN = "yyyy";

    public static String formatRelativeTime(Date date) {
        if (date == null) {
            return "";
        }

        // 计算时间差
        long now = System.currentTimeMillis();
        // The difference is absolute, so a future date gets the same label as a past date the same
        // distance away.
        long diff = Math.abs(now - date.getTime());

        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTime(date);

        // dayDiff counts calendar days as the day-of-year difference plus whole years times the
        // target year's length; a target on day 365 of a 365-day year with now on day 1 of the
        // next gives 1 - 365 + 365 = 1.
        Calendar nowCalendar = Calendar.getInstance();
        // 相差的天数，跨月、跨年也算
        int dayDiff = nowCalendar.get(Calendar.DAY_OF_YEAR) - targetCalendar.get(Calendar.DAY_OF_YEAR)
                + (nowCalendar.get(Calendar.YEAR) - targetCalendar.get(Calendar.YEAR)) * targetCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);

        String result;
        // 小于1分钟
        if (diff < ONE_MINUTE_MS) {
            result = "刚刚";
        } else if (diff >= ONE_MINUTE_MS && diff < ONE_HOUR_MS) {
            // Counts round down: 150,000 ms shows as 2 minutes and 5,400,000 ms as 1 hour.
            result = (diff / ONE_MINUTE_MS) + "分钟前";
        } else if (diff >= ONE_HOUR_MS && diff < ONE_DAY_MS) {
            result = (diff / ONE_HOUR_MS) + "小时前";
        }
        // 判断是否同一年或跨年的昨天、前天
        else if (targetCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR) || dayDiff == 1 || dayDiff == 2) {
            // 判断是否同一月或跨月的昨天、前天
            if (targetCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH) || dayDiff == 1 || dayDiff == 2) {
                // 判断是否是昨天或前天
                if (dayDiff == 1) {
                    result = "昨天";
                } else if (dayDiff == 2) {
                    result = "前天";
                } else {
                    // 其他日期，显示月-日
                    result = new SimpleDateFormat(MONTH_DAY_PATTERN, Locale.getDefault()).format(date);
                }
            } else {
                // 同年不同月，显示月-日
                result = new SimpleDateFormat(MONTH_DAY_PATTERN, Locale.getDefault()).format(date);
            }
        } else {
            // 不同年，显示年
            result = new SimpleDateFormat(YEAR_PATTERN, Locale.getDefault()).format(date) + "年";
        }

        return result;
    }
}
