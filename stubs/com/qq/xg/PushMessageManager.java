// Stand-in for the Tencent XG push wrapper: com.qq.xg.PushMessageManager.
package com.qq.xg;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.android.tpush.XGPushManager;

import java.util.UUID;

/**
 * Keeps the device's push registration (a token kept in the app's preferences, so it stays the same across
 * starts) and hands pushed messages and notification taps to the app's listener.
 */
public class PushMessageManager {
    private static final String PREFS = "xg_push_stand_in";
    private static final String KEY_TOKEN = "token";
    private static final PushMessageManager instance = new PushMessageManager();

    private PushActionListener listener;

    public static PushMessageManager getInstance() {
        return instance;
    }

    public void setListener(PushActionListener listener) {
        this.listener = listener;
    }

    /** Registers this device for push; the listener gets the device token. */
    public void bind(Context context) {
        if (!XGPushManager.isServiceEnabled()) {
            if (listener != null) {
                listener.onBindFaild(context, -1);
            }
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        if (listener != null) {
            listener.onBindSuccess(context, token);
        }
    }

    /** Drops the registration; a later bind gets a new token. */
    public void unbind(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_TOKEN).commit();
    }

    /** A message pushed to this device (while registered) goes to the app's listener. */
    public void onMessagePushed(Context context, String message) {
        if (listener != null && isBound(context)) {
            listener.onMessageReceived(context, message);
        }
    }

    /** A tap on a pushed notification goes to the app's listener. */
    public void onNotificationClicked(Context context, String title, String content, String customContent) {
        if (listener != null) {
            listener.onNotifactionClicked(context, title, content, customContent);
        }
    }

    private boolean isBound(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).contains(KEY_TOKEN);
    }
}
