package com.calvodor.android.lps;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * use {@link AlarmManager} to schedule the alarms.
 * <p/>
 * To use the manager, after construct the manager, call the method
 * {@link #scheduleAlarms(String, String, TaskTime, long)}
 * to schedule the alarm for the action, after finish the schedule, you can
 * call {@link #cancelAlarms(String, String)} or
 * {@link #clearAll()} to cancel the alarms.
 */
class ScheduleAlarmsManager {
    /**
     * Every map below is read and written only while holding the monitor of this manager,
     * including from the receiver callback.
     */
    private final Context context;
    private final String actionSuffix;
    private int id;
    private final Map<String, PendingIntent> pendingCache = new HashMap<String, PendingIntent>();
    private final Map<String, TimerTaskBroadcastReceiver> reciverCache = new HashMap<String, ScheduleAlarmsManager.TimerTaskBroadcastReceiver>();
    private final Map<TimerTaskBroadcastReceiver, TaskTime> taskCache = new HashMap<TimerTaskBroadcastReceiver, TaskTime>();
    /**
     * Shared across all managers so each instance gets a distinct action suffix; for example, the
     * first manager uses "_0" and the second "_1".
     */
    private static int ACTION_SUFFIX_ID = 0;

    /**
     * the callback for the task.
     */
    interface TaskTime {
        /**
         * if return a value <b>greater</b> than 0, the manager will repeat the alarm with the time, and schedule
         * a alarm for the the intent, otherwise not repeat.
         *
         * @param intent the intent of the broadcast.
         * @return the next schedule time, if equal to or les than 0, not scheduler the task.
         */
        long time(Intent intent);
    }


    private static synchronized int nextActionSuffixId() {
        return ACTION_SUFFIX_ID++;
    }

    private int nextId() {
        return id++;
    }

    public ScheduleAlarmsManager(Context context) {
        this.context = context;
        // The suffix keeps actions from different managers apart, so two managers scheduling the
        // same action never share a receiver or PendingIntent.
        this.actionSuffix = "_" + nextActionSuffixId();
    }

    /**
     * schedule the task of the action and data type.
     *
     * @param action    the action of the task.
     * @param data      the data type of the task.
     * @param taskTime  the schedule time of the task.
     * @param starttime the start schedule time of the task.
     */
    public void scheduleAlarms(String action, String data, TaskTime taskTime, long starttime) {
        synchronized (this) {
            // The cache key is action + suffix + "_" + data; for example, action "hb", suffix "_0"
            // and data "a/b" give "hb_0_a/b".
            String key = action + actionSuffix;
            String pendingIntentKey = key + "_" + data;
            TimerTaskBroadcastReceiver reciver = reciverCache.get(pendingIntentKey);
            // One receiver is kept per action/data pair; rescheduling reuses it and only replaces
            // its TaskTime callback.
            if (reciver == null) {
                reciver = new TimerTaskBroadcastReceiver();
                IntentFilter filter = new IntentFilter(key);
                try {
                    // The filter matches on the MIME type set by intent.setType below; if the type
                    // is malformed, only the stack trace is printed and the receiver is still
                    // registered.
                    filter.addDataType(data);
                } catch (IntentFilter.MalformedMimeTypeException e) {
                    e.printStackTrace();
                }
                context.registerReceiver(reciver, filter);
                reciverCache.put(pendingIntentKey, reciver);
            }

            taskCache.put(reciver, taskTime);
            PendingIntent pendingIntent = pendingCache.get(pendingIntentKey);
            if (pendingIntent == null) {
                Intent intent = new Intent(key);
                intent.setPackage(context.getPackageName());
                // The id extra gives each new PendingIntent's intent a distinct number.
                intent.putExtra("id", nextId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType(data);
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
                pendingCache.put(pendingIntentKey, pendingIntent);
            }

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Cancelling first means a reschedule replaces any pending alarm instead of adding a
            // second one.
            alarmManager.cancel(pendingIntent);
            // setExact exists from API 19 onward; plain set is used on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // starttime is a delay in milliseconds from now on the elapsed-realtime clock, not
                // an absolute time.
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + starttime, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + starttime, pendingIntent);
            }
        }
    }

    /**
     * cancel the task of the action and data type.
     *
     * @param action the action of the task.
     * @param data   the data type of the task.
     */
    public void cancelAlarms(String action, String data) {
        synchronized (this) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            String key = action + actionSuffix;
            String pendingIntentKey = key + "_" + data;
            PendingIntent pendingIntent = pendingCache.get(pendingIntentKey);
            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
            }

            // The receiver is removed and unregistered, but the PendingIntent stays cached, so a
            // later schedule for the same pair reuses it.
            TimerTaskBroadcastReceiver reciver = reciverCache.remove(pendingIntentKey);
            if (reciver != null) {
                context.unregisterReceiver(reciver);
                taskCache.remove(reciver);
            }
        }
    }

    /**
     * cancel the tasks scheduled by this manager.
     */
    public void clearAll() {
        synchronized (this) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            for (PendingIntent pendingIntent : pendingCache.values()) {
                alarmManager.cancel(pendingIntent);
            }

            for (TimerTaskBroadcastReceiver entry : reciverCache.values()) {
                context.unregisterReceiver(entry);
            }

            reciverCache.clear();
            taskCache.clear();
            pendingCache.clear();
        }
    }

    private class TimerTaskBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intentContext) {
            // The same lock as scheduleAlarms, which re-enters it here because Java monitors are
            // reentrant.
            synchronized (ScheduleAlarmsManager.this) {
                TaskTime taskTime = taskCache.get(this);
                // A null callback means the pair was cancelled or cleared after the broadcast was
                // sent, so nothing is rescheduled.
                if (taskTime == null) {
                    return;
                }

                long time = taskTime.time(intentContext);
                if (time > 0) {
                    String action = intentContext.getAction();
                    // Strips the manager suffix from the last occurrence to recover the caller's
                    // action, so scheduleAlarms can add it back.
                    String key = action.substring(0, action.lastIndexOf(actionSuffix));
                    scheduleAlarms(key, intentContext.getType(), taskTime, time);
                }
            }
        }
    }
}
