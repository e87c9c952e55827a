/*
 * Handles a reminder alarm broadcast. It reads the reminder id from the intent, loads that
 * reminder through RemindDao, and then either posts a notification, when another app's activity is
 * on top, or opens ExitDialogActivity straight away. After either path it marks the reminder read
 * through AlarmScheduler. showNotification reads the remindBean and remindId fields, so it only
 * works after onReceive has set them.
 */
package com.elnoren.reminder.receiver;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.elnoren.reminder.R;
import com.elnoren.reminder.activity.ExitDialogActivity;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.storage.AlarmScheduler;
import com.elnoren.reminder.storage.RemindDao;

import java.util.List;

public class AlarmReceive extends BroadcastReceiver {

    private RemindBean remindBean;
    private int remindId;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("zz","收到广播");
        // A missing extra defaults to 0, and that id is still looked up like any other.
        remindId = intent.getIntExtra("remindId", 0);
        remindBean = loadRemind(context, remindId);
        // An unknown id shows a toast and returns early, so the reminder is not marked read.
        if (remindBean == null) {
            Toast.makeText(context, "数据有误", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isOtherAppOnTop(context)) {
            showNotification(context);
        } else {
            showExitDialog(context, remindBean);
        }

        // This runs after both the notification path and the dialog path, so a reminder that was
        // only notified is also marked read.
        AlarmScheduler scheduler = new AlarmScheduler(context);
        scheduler.setIsRead(remindId, 1);
    }


    public RemindBean loadRemind(Context context, int remindId) {
        RemindDao dao = new RemindDao(context);
        return dao.getById(remindId);
    }

    public void showExitDialog(Context context, RemindBean bean) {
        Intent dIntent = new Intent(context, ExitDialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("remind", bean);
        dIntent.putExtras(bundle);
        // The receiver's context is not an activity, so a new task is needed to start the dialog
        // from here.
        dIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dIntent);
    }

    public void showNotification(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

        builder.setContentTitle("消息提醒");
        builder.setLargeIcon(largeIcon);
        builder.setContentText(remindBean.getRemindContent());
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentInfo("");
        builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.remindcall));

        Intent intent = new Intent(context, ExitDialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("remind", remindBean);
        intent.putExtras(bundle);
        // Using remindId as the request code keeps pending intents for different reminders apart.
        // FLAG_UPDATE_CURRENT swaps in fresh extras when one already exists for the same id.
        PendingIntent pi = PendingIntent.getActivity(context, remindId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pi);

        builder.setAutoCancel(true);

        // The notification id is the reminder id, so a repeat alarm for the same reminder replaces
        // its earlier notification.
        notificationManager.notify(remindId, builder.build());
    }


    public static boolean isOtherAppOnTop(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for one task returns at most the top task. An empty list makes the method return
        // false, which leads to the dialog path.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        boolean boo = !runningTaskInfos.isEmpty() &&
                !runningTaskInfos.get(0).topActivity.getPackageName().equals(context.getPackageName());
        return boo;
    }
}
