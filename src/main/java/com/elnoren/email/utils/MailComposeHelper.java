/*
 * Starts the compose screen for an address once the login check returns true, passing the address
 * and an edit type as intent extras.
 */
package com.elnoren.email.utils;

import android.content.Context;
import android.content.Intent;

import com.elnoren.email.activity.EditEmailActivity;

/**
 * 邮件编写动作分发辅助类，将邮件列表页邮件条目上的操作分发到对应的 activity 上去处理
 */

public class MailComposeHelper {
    private MailComposeHelper() {
        // nothing to do
    }

    public static void openEditEmail(Context context,String emailAddress) {
        if (AccountGuard.ensureLoggedIn(context, emailAddress)) {
            Intent key = new Intent(context, EditEmailActivity.class);
            key.putExtra("emailAddress", emailAddress);
            key.putExtra("editType", 2);
            // If the compose activity is already in the task, CLEAR_TOP closes the activities
            // above it instead of stacking another copy.
            key.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(key);
        }
    }

    public static void doNothing(Context context,String Path) {

    }
}
