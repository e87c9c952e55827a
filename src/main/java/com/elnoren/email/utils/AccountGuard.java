/*
 * Decides whether the user counts as signed in: the "spConfigInfo" preferences must hold
 * "sp_userName" and AppConfig.mailSession must be non-null. ensureLoggedIn also opens
 * AccountActivity when either is missing, while isLoggedIn only reports the result.
 */
package com.elnoren.email.utils;

import android.content.Context;
import android.content.Intent;

import com.elnoren.email.activity.AccountActivity;
import com.elnoren.email.config.AppConfig;

public class AccountGuard {
    private static PrefUtils prefs;
    public static final String FROM_STUDY_KEY = "from_study";

    private AccountGuard() {}

    public static boolean ensureLoggedIn(Context context, String globalAction) {
        prefs = new PrefUtils(context, "spConfigInfo");
        // The saved preference alone is not enough; a process restart clears the mail session while
        // the preference remains.
        if (!prefs.contains("sp_userName") || AppConfig.mailSession == null) {
            openAccountScreen(context, globalAction);
            return false;
        }
        return true;
    }

    public static boolean isLoggedIn(Context context) {
        prefs = new PrefUtils(context, "spConfigInfo");
        return prefs.contains("sp_userName") && AppConfig.mailSession != null;
    }

    /**
     * The intent carries FROM_STUDY_KEY set to true and the caller's globalAction string under the
     * "email_address" extra.
     */
    private static void openAccountScreen(Context context, String globalAction) {
        Intent intent = new Intent(context, AccountActivity.class);
        intent.putExtra(FROM_STUDY_KEY, true);
        intent.putExtra("email_address", globalAction);
        context.startActivity(intent);
    }
}
