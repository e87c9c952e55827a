package com.elnoren.reminder.callback;

import android.content.Context;

import com.elnoren.reminder.bean.RemindBean;

/**
 * Callbacks the host registers on RemindDispatcher; every dispatch is dropped while none is set.
 */
public interface RemindListener {
    void onRemindAdded(Context context, RemindBean remindBean);
    void onRemindRemoved(Context context, String content);
    void onRemindChanged(Context context, String content);
    void showNotification(Context context, String title);
}
