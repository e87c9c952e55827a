/*
 * Dialog for snoozing a reminder that has just fired, built and shown as soon as it is
 * constructed. The 15, 30 and 60 minute choices, skip and edit each store a change through
 * AlarmScheduler, then close the dialog and finish the host activity. A repeating reminder, one
 * with remindTime above zero, gets a separate one-off copy for the snooze while its series moves
 * on one interval. A one-off reminder is simply shifted later.
 */
package com.elnoren.reminder.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elnoren.reminder.R;
import com.elnoren.reminder.activity.AddRemindActivity;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.storage.AlarmScheduler;
import com.elnoren.reminder.storage.TimeConstants;

public class RemindDelayDialog implements View.OnClickListener {
    public Dialog dialog;
    public Activity activity;
    private TextView contentView;
    private TextView delay15View;
    private TextView delay30View;
    private TextView delay60View;
    private TextView delayMoreView;
    private TextView delayCancelView;
    public RemindBean remind;


    public RemindDelayDialog(Activity activity, RemindBean remind) {
        this.activity = activity;
        this.remind = remind;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reminder_delay);
        dialog.setCanceledOnTouchOutside(false);
        contentView= (TextView) dialog.findViewById(R.id.dialog_content);
        delay15View= (TextView) dialog.findViewById(R.id.delay_15);
        delay30View= (TextView) dialog.findViewById(R.id.delay_30);
        delay60View= (TextView) dialog.findViewById(R.id.delay_60);
        delayMoreView= (TextView) dialog.findViewById(R.id.delay_more);
        delayCancelView= (TextView) dialog.findViewById(R.id.delay_cancle);

        contentView.setText(remind.getRemindContent());
        delay15View.setOnClickListener(this);
        delay30View.setOnClickListener(this);
        delay60View.setOnClickListener(this);
        delayMoreView.setOnClickListener(this);
        delayCancelView.setOnClickListener(this);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // The delay is in milliseconds, built from TimeConstants.ONE_MINUTE. An id matching no
        // branch leaves it at 0 and still reaches the rescheduling below.
        Long delay = 0L;
        AlarmScheduler scheduler = new AlarmScheduler(activity);
        int id = view.getId();
        if (id == R.id.delay_15) {
            delay = 15L * TimeConstants.ONE_MINUTE;
        } else if (id == R.id.delay_30) {
            delay = 30L * TimeConstants.ONE_MINUTE;
        } else if (id == R.id.delay_60) {
            delay = 60L * TimeConstants.ONE_MINUTE;
        } else if (id == R.id.delay_more) {
            // The reminder is marked with status 1 before the editor opens. It is passed in the
            // remind extra with fromFlag 2, and this screen finishes.
            scheduler.updateStatus(remind, 1);

            Intent intent = new Intent(activity, AddRemindActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putParcelable("remind", remind);
            intent.putExtras(mBundle);
            intent.putExtra("fromFlag", 2);
            activity.startActivity(intent);
            dialog.dismiss();
            activity.finish();
            return;
        } else if (id == R.id.delay_cancle) {
            // Skip: a repeating reminder moves forward by exactly one interval; for example, an
            // interval of 86400000 ms moves happenTime one day later. A one-off reminder gets
            // status 1 instead.
            if(remind.getRemindTime() > 0) {//多次提醒
                remind.happenTime += remind.getRemindTime();
                scheduler.updateRemind(remind);
            }else {//一次提醒
                scheduler.updateStatus(remind, 1);
            }
            dialog.dismiss();
            activity.finish();
            return;
        }
        // For example, picking 30 minutes on a repeating reminder inserts a new reminder with id
        // 0, remindTime 0 and happenTime plus 30 * ONE_MINUTE. The original then advances by its
        // own interval, so the series is not shifted.
        if(remind.getRemindTime() > 0) {//多次提醒

            RemindBean delayNewRemind = new RemindBean(0, System.currentTimeMillis(), remind.getHappenTime() + delay, 0L, remind.getRemindContent(), 0);
            scheduler.insertRemind(delayNewRemind);

            remind.happenTime += remind.getRemindTime();
            scheduler.updateRemind(remind);
        }else {//一次提醒
            // A one-off reminder is reused and its own time shifted by the delay, so no extra
            // record is created.
            remind.happenTime += delay;
            scheduler.updateRemind(remind);
        }
        dialog.dismiss();
        activity.finish();
    }
}
