// Stand-in for the Tencent XG push SDK: com.tencent.android.tpush.XGPushManager.
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class XGPushManager {
    private static final String CHANNEL = "xg_local";
    private static volatile boolean serviceEnabled;
    private static int nextId = 1;

    public static void enableService(Context context, boolean enable) {
        serviceEnabled = enable;
    }

    public static boolean isServiceEnabled() {
        return serviceEnabled;
    }

    /** Shows the message as a system notification; returns its notification id. */
    public static synchronized long addLocalNotification(Context context, XGLocalMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "push",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(message.getTitle())
                .setContentText(message.getContent())
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                        : android.R.drawable.stat_notify_chat)
                .setAutoCancel(true);
        if (message.getCustomContent() != null) {
            builder.getExtras().putString("custom_content",
                    new org.json.JSONObject(message.getCustomContent()).toString());
        }
        int id = nextId++;
        manager.notify(id, builder.build());
        return id;
    }
}
