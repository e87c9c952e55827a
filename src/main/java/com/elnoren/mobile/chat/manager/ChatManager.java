package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.mobile.chat.event.ChatListRefreshEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells the message and conversation lists that new messages arrived.
 */
public class ChatManager {
    private Context context;

    public ChatManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The chat lists reload. */
    public void refresh() {
        EventBus.getDefault().post(new ChatListRefreshEvent());
    }
}
