/*
 * Callbacks that RemindDispatcher forwards to; each receives the caller's Context plus either a
 * reminder bean or a string payload.
 */
package com.elnoren.reminder.callback;

import android.content.Context;

import com.elnoren.reminder.bean.RemindBean;

public interface RemindListener {
    void forwardRemind(Context context, RemindBean remindBean);
    void openAttachment(Context context, String content);
    void openChatContent(Context context, String content);
    void openLive(Context context, String title);
}
