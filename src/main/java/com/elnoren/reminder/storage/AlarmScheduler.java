/*
 * Keeps stored reminders and their system alarms in step: each write goes to RemindDao first, and
 * the matching AlarmManager alarm is set or cancelled only on success. Alarms are keyed by
 * reminder id used as the PendingIntent request code, so scheduleAlarm and cancelAlarm must build
 * the same AlarmReceive intent for a given id. updateAll is the catch-up path that moves stale
 * repeating reminders forward through RemindTimeUtils before rescheduling them.
 */
package com.elnoren.reminder.storage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.receiver.AlarmReceive;

import java.util.List;

public class AlarmScheduler {
    public Context context;
    public RemindDao dao;

    public AlarmScheduler(Context context) {
        this.context = context;
        dao = new RemindDao(context);
    }

    public void scheduleAll(List<RemindBean> remindBeanList) {
        for (RemindBean r : remindBeanList) {
            insertRemind(r);
        }
    }

    public RemindBean insertRemind(RemindBean remindBean) {
        // The returned id is written back onto the bean even when it is -1, and the alarm is set
        // only for a successful insert with needNoti 1.
        int id = dao.insert(remindBean);
        remindBean.setId(id);
        if (id != -1 && remindBean.getNeedNoti() == 1) {
            scheduleAlarm(remindBean);
        }
        return remindBean;
    }

    public void deleteAll(List<RemindBean> remindBeanList) {
        for (RemindBean r : remindBeanList) {
            deleteRemind(r);
        }
    }

    public void deleteRemind(RemindBean r) {
        int id = dao.deleteById(r.getId());
        if (id != -1) {
            cancelAlarm(r);
        } else {
            Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reschedules when needNoti is 1; with needNoti cleared the existing alarm is cancelled.
     */
    public void updateRemind(RemindBean r) {
        int id = dao.update(r);
        if (id != -1) {
            if (r.getNeedNoti() == 1)
                scheduleAlarm(r);
            else
                cancelAlarm(r);
        } else {
            Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
        }
    }

    public void scheduleStored() {
        // Every unread reminder's alarm is cancelled here; none is set again.
        List<RemindBean> list = dao.getAllUnread();
        cancelAll(list);
    }

    public void updateByString(String account) {
        updateAll(dao.getByAccountAndRead(account, 0));
    }

    public void updateAll(List<RemindBean> list) {
        for (RemindBean r : list) {
            // A past repeating reminder is advanced by whole intervals to its next time.
            if (r.getRemindTime() > 0 && r.getHappenTime() < System.currentTimeMillis()) {
                // nextHappenTime already loops until its result is not before now, so this loop
                // normally runs once. For example, a daily reminder two days overdue reaches its
                // first occurrence not before now in a single call.
                while (r.getHappenTime() < System.currentTimeMillis()) {
                    r.setHappenTime(RemindTimeUtils.nextHappenTime(r.getHappenTime(), r.getRemindTime()));
                }
                updateRemind(r);
            } else if (r.getRemindTime() <= 0 && r.getHappenTime() > System.currentTimeMillis()) {
                updateRemind(r);
            } else if (r.getRemindTime() > 0 && r.getHappenTime() > System.currentTimeMillis()) {
                updateRemind(r);
            }
        }
    }

    public void cancelAll(List<RemindBean> list) {
        for (RemindBean r : list) {
            cancelAlarm(r);
        }
    }

    public void updateStatus(RemindBean item, int status) {
        // Storing a read state always cancels any pending alarm, whatever status is passed.
        dao.updateReadState(item.getId(), status);
        cancelAlarm(item);
    }

    public void setNeedNoti(int id, int status) {
        dao.setNeedNoti(id, status);
    }

    public void setRedFlag(int id, int status) {
        // Goes through updateReadState, the same DAO call updateStatus uses, but leaves alarms
        // alone.
        dao.updateReadState(id, status);
    }

    public void setIsRead(int id, int status) {
        dao.setRedFlag(id, status);
    }


    public void scheduleAlarm(RemindBean remindBean) {
        if (remindBean.getHappenTime() > System.currentTimeMillis()) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmReceive.class);
            // Lets the broadcast reach the receiver even while the app is in the stopped state.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.putExtra("remindId", remindBean.getId());
            // The reminder id is the request code, which keeps one distinct PendingIntent per
            // reminder; the remindId extra tells the receiver which one fired.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, remindBean.getId(), intent, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From KitKat onward set may be delivered inexactly, so setExact is used to fire
                // at happenTime.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, remindBean.getHappenTime(), pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, remindBean.getHappenTime(), pendingIntent);
            }
        }
    }

    public void cancelAlarm(RemindBean r) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceive.class);
        // Extras and flags take no part in PendingIntent matching, so this bare intent with the
        // same request code finds the alarm set in scheduleAlarm. For a reminder with no alarm,
        // cancel does nothing.
        PendingIntent pi = PendingIntent.getBroadcast(context, r.getId(), intent, 0);
        alarmManager.cancel(pi);
    }
}
