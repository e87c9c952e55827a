/*
 * Stores the current user id in a private SharedPreferences file. Each method does nothing, or
 * returns null, when the context is null. Writes use commit, so they finish before the method
 * returns. clearUserId empties the whole file, not just the id key.
 */
package com.elnoren.mobile.main.ui;

import android.content.Context;

public class MainUiPrefs {

    private static final String PREF_NAME = "login_current_user";
    private static final String KEY_USER_ID = "login_current_user_id";

    public static void saveUserId(Context context, String userId) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_USER_ID, userId)
                .commit();
    }

    public static String getUserId(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(KEY_USER_ID, null);
    }

    public static void clearUserId(Context context) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .clear()
                .commit();
    }
}
