/*
 * Alarm dialog for a fired reminder, showing its content and time. Done on a repeating reminder
 * (remindTime above zero) moves happenTime to the value from RemindTimeUtils.nextHappenTime and
 * saves it; on a one-off reminder it sets status 1 through AlarmScheduler. Delay and Back leave
 * storage untouched.
 */
package com.elnoren.reminder.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elnoren.reminder.R;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.storage.AlarmScheduler;
import com.elnoren.reminder.storage.RemindTimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Alarm dialog: plays the remindcall sound as soon as it is built, and both buttons (and Back)
 * close the dialog and finish the host activity.
 */
public class RemindDialog implements View.OnClickListener {
    public Dialog dialog;
    public Activity activity;
    public TextView contentView;
    public TextView timeView;
    public TextView doneView;
    public TextView delayView;
    public RemindBean remind;
    public MediaPlayer player;

    public RemindDialog(Activity activity, RemindBean remind) {
        this.activity = activity;
        this.remind = remind;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_exit_dialog);
        dialog.setCanceledOnTouchOutside(false);
        contentView= (TextView) dialog.findViewById(R.id.dialog_remind_content);
        timeView= (TextView) dialog.findViewById(R.id.dialog_remind_time);
        doneView= (TextView) dialog.findViewById(R.id.flag_done_tv);
        delayView= (TextView) dialog.findViewById(R.id.delay_tv);
        doneView.setOnClickListener(this);
        delayView.setOnClickListener(this);
        // Back closes the alert as the delay button does, the sound and the host screen with it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                onClick(delayView);
            }
        });

        contentView.setText(remind.getRemindContent());
        // Only the 24-hour clock time of happenTime is shown, with no date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        timeView.setText(dateFormat.format(new Date(remind.getHappenTime())));
        player = MediaPlayer.create(activity, R.raw.remindcall);
        player.start();
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.flag_done_tv) {
            AlarmScheduler scheduler = new AlarmScheduler(activity);
            if(remind.getRemindTime() > 0) {//多次提醒
                // The next time is derived from the stored happenTime and the interval, and the
                // updated reminder is written back.
                remind.happenTime = RemindTimeUtils.nextHappenTime(remind.getHappenTime(), remind.getRemindTime());
                scheduler.updateRemind(remind);
            }else {//一次提醒
                scheduler.updateStatus(remind, 1);
            }
            dialog.dismiss();
            activity.finish();
        } else if (id == R.id.delay_tv) {
            dialog.dismiss();
            activity.finish();
        }
        // This runs after either button, and after Back through the cancel listener. Nulling the
        // field lets any later call skip stopping and releasing the player again.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
