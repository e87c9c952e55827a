/*
 * Stores push state in one private preferences file: the bound token, the server's add and cancel
 * states written by PushManager2, and the user's accept-push switch. Each write opens the file and
 * commits synchronously, so a following read sees the new value. onBindSuccess relies on this when
 * registerClient reads the token straight back.
 */
package com.elnoren.mobile.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PushPrefs {

    public static final String PREFS_NAME = "push_shared_data";

    public static final String KEY_TOKEN = "token";

    public static final String KEY_ADD_CLIENT_STATE = "add_client_state";

    public static final String KEY_CANCEL_CLIENT_STATE = "cancel_client_state";
    
    public static final String KEY_FIRST_ADD_CLIENT_STATE = "first_add_client_state";

    public static final String KEY_ACCEPT_PUSH_MSG = "accept_push_msg";

    public static void saveToken(Context context, String token) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_TOKEN, token);
        editor.commit();
    }

    public static String getString(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // An absent key reads as an empty string, so callers can compare it or test it for
        // emptiness directly.
        return settings.getString(key, "");
    }

    public static boolean hasToken(Context context) {
        return !TextUtils.isEmpty(getString(context, KEY_TOKEN));
    }

    public static void saveInt(Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInt(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // An absent int reads as 0, which isClientAdded and isClientCancelled count as not done.
        return settings.getInt(key, 0);
    }
    
    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // An absent boolean reads as true, so KEY_ACCEPT_PUSH_MSG is on until false is saved.
        return settings.getBoolean(key, true);
    }
}
