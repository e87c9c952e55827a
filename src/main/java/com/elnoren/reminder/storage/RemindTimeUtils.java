package com.elnoren.reminder.storage;

import android.content.Context;

import com.elnoren.reminder.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RemindTimeUtils {

    public static String formatDateWithWeekday(Long date){
        DateFormat format2 = new SimpleDateFormat("MM月dd日");
        Date date2 = new Date(date);
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date2);
        // DAY_OF_WEEK runs 1 (Sunday) to 7, so subtracting 1 indexes weekDays directly; the clamp
        // only guards against values below 1.
        int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return  format2.format(date2)+"   "+ weekDays[w];
    }
    /**
     * The next time of a repeating reminder. A month (stored as 30 days) and a year (365 days) go
     * by the calendar, so a monthly reminder on the 15th comes back on the 15th and a yearly one
     * on 1 March on 1 March; the others add their interval. A reminder marked done late skips
     * the times gone by, as the start's catch-up does, so its next time still rings.
     */
    public static long nextHappenTime(long happenTime, long remindTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(happenTime);
        do {
            if (remindTime == 30 * RemindConstants.ONE_DAY) {
                calendar.add(Calendar.MONTH, 1);
            } else if (remindTime == 365 * RemindConstants.ONE_DAY) {
                calendar.add(Calendar.YEAR, 1);
            } else {
                calendar.setTimeInMillis(calendar.getTimeInMillis() + remindTime);
            }
        } while (calendar.getTimeInMillis() < System.currentTimeMillis());
        return calendar.getTimeInMillis();
    }

    /**
     * Only exact repeat intervals match; any other value, including null's unboxing failure aside,
     * yields an empty label.
     */
    public static String getRepeatLabel(Context context,Long time){
        String result="";
        if (0L==time){
            result=context.getResources().getString(R.string.remind_never);
        }else if (RemindConstants.ONE_DAY.intValue()==time.intValue()){
            result=context.getResources().getString(R.string.remind_everyday);
        }else if ((7*RemindConstants.ONE_DAY.intValue())==time.intValue()){
            result=context.getResources().getString(R.string.remind_one_week);
        }else if ((14*RemindConstants.ONE_DAY.intValue())==time.intValue()){
            result=context.getResources().getString(R.string.remind_two_weeks);
        }else if ((30*RemindConstants.ONE_DAY.intValue())==time.intValue()){
            result=context.getResources().getString(R.string.remind_one_mounth);
        }else if ((365*RemindConstants.ONE_DAY.intValue())==time.intValue()){
            result=context.getResources().getString(R.string.remind_one_year);
        }
        return result;
    }
}
