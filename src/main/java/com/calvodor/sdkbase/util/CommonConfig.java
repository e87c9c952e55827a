/*
 * Thin wrapper over one private SharedPreferences file. The one-argument constructor uses a shared
 * file name, while subclasses such as BaseConfig pass their own name so their keys stay apart.
 * Every write uses commit, so it blocks the caller until the disk write ends.
 */
package com.calvodor.sdkbase.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Key/value settings of the SDK kept in the app's SharedPreferences. */
public class CommonConfig {
    private final SharedPreferences prefs;

    public CommonConfig(Context context) {
        this(context, "rkcloud_common_config");
    }

    protected CommonConfig(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        // Each put opens and commits its own editor. Several puts in a row are therefore separate
        // disk writes, not one atomic change.
        prefs.edit().putString(key, value).commit();
    }

    public void put(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public void put(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void remove(String key) {
        prefs.edit().remove(key).commit();
    }

    public void clear() {
        prefs.edit().clear().commit();
    }
}
