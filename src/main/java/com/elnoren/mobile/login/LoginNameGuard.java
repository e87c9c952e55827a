package com.elnoren.mobile.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.elnoren.mobile.login.ui.PersonProfileActivity;

/**
 * Some actions (writing a topic) need the user's real name. When it is missing the user is told
 * and the profile screen opens to fill it in.
 */
public class LoginNameGuard {

    /**
     * @param forResult open the profile screen for a result (request code 0) instead of plainly
     * @return true when the user has a real name and the action may go on
     */
    public static boolean checkRealNameOrRedirect(Activity activity, boolean forResult) {
        String realName = LoginSession.getInstance(activity).getUser().getRealName();
        if (!TextUtils.isEmpty(realName)) {
            return true;
        }
        Toast.makeText(activity, "请先填写真实姓名", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(activity, PersonProfileActivity.class);
        if (forResult) {
            activity.startActivityForResult(intent, 0);
        } else {
            activity.startActivity(intent);
        }
        return false;
    }
}
