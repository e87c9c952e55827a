/*
 * Callbacks the hosting app supplies to the email module: handling activities, refreshing, and
 * saving, reading and loading recipient data.
 */
package com.elnoren.email.account;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;

/**
 * 宿主关系代理类(缓存用户信息等)
 */

public interface EmailHost {

    void handleActivity(Activity activity, int rCode);

    void refresh();

    void saveRecipients(Context context, String result);

    String readRecipients(Context context);

    JSONArray loadRecipients(Context context);
}
