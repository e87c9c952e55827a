package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.chat.ui.ChatMessageBigTextActivity;

/**
 * Opens the text of a chat message on its own screen, large and selectable.
 */
public class ChatContentHelper {

    public static void open(Context context, String content) {
        Intent intent = new Intent(context, ChatMessageBigTextActivity.class);
        intent.putExtra("MessageText", content);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
