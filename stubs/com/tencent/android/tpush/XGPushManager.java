// Stand-in for the Tencent XG push SDK: com.tencent.android.tpush.XGPushManager.
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.qq.xg.PushMessageManager;

public class XGPushManager {
    private static final String CHANNEL = "xg_local";
    private static final String ACTION_CLICKED = "com.tencent.android.tpush.LOCAL_NOTIFICATION_CLICKED";
    /** The application whose receiver hands notification taps to the app's push listener. */
    private static Context clickContext;
    private static volatile boolean serviceEnabled;
    private static int nextId = 1;

    public static void enableService(Context context, boolean enable) {
        serviceEnabled = enable;
    }

    public static boolean isServiceEnabled() {
        return serviceEnabled;
    }

    /** Shows the message as a system notification, whose tap goes to the app's push listener; returns its id. */
    public static synchronized long addLocalNotification(Context context, XGLocalMessage message) {
        Context app = context.getApplicationContext();
        if (clickContext != app) {
            clickContext = app;
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    PushMessageManager.getInstance().onNotificationClicked(context, intent.getStringExtra("title"),
                            intent.getStringExtra("content"), intent.getStringExtra("custom_content"));
                }
            }, new IntentFilter(ACTION_CLICKED));
        }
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
        // Unlike the SDK, which opens the activity set on the message, a tap here sends this
        // broadcast to the receiver registered above, and that receiver hands the title, content
        // and custom content to the push listener.
        Intent click = new Intent(ACTION_CLICKED).setPackage(context.getPackageName())
                .putExtra("title", message.getTitle()).putExtra("content", message.getContent());
        if (message.getCustomContent() != null) {
            String custom = new org.json.JSONObject(message.getCustomContent()).toString();
            builder.getExtras().putString("custom_content", custom);
            click.putExtra("custom_content", custom);
        }
        int id = nextId++;
        builder.setContentIntent(PendingIntent.getBroadcast(context, id, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(id, builder.build());
        return id;
    }
}
