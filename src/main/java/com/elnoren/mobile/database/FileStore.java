/*
 * Reads and writes single string and long values in one private SharedPreferences file; each call
 * looks the preferences up again from the context it is given.
 */
package com.elnoren.mobile.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept in the private preferences file "file_store"; subclasses name their keys.
 */
public class FileStore {

    private static final String PREFS_NAME = "file_store";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // A key that was never stored reads as an empty string rather than null.
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getString right after sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
