/*
 * Shows a RemindDialog for the reminder passed in the "remind" extra, so the activity only hosts
 * that dialog. Without a reminder it finishes at once.
 */
package com.elnoren.reminder.activity;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.dialog.RemindDialog;

public class ExitDialogActivity extends Activity {

    private RemindBean remindBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        remindBean = getIntent().getParcelableExtra("remind");

        if (remindBean != null) {
            RemindDialog remindDialog = new RemindDialog(ExitDialogActivity.this, remindBean);
        } else {
            ExitDialogActivity.this.finish();
        }
    }
}
