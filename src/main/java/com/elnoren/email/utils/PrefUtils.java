/*
 * Wraps one named SharedPreferences file in private mode, with typed getters that fall back to
 * fixed defaults and setters that write through one shared Editor.
 */
package com.elnoren.email.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 描述：对 SP 的增删查改的封装
 */

public class PrefUtils {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * With a null context both fields stay null, and every later call then throws
     * NullPointerException, so callers must pass a real context.
     */
    public PrefUtils(Context context, String configFile){
        if(context==null) return;
        preferences = context.getSharedPreferences(configFile, Context.MODE_PRIVATE);
        editor = preferences.edit();
        // 提交-异步IO 方法
        editor.apply();
    }

    /**
     * apply() updates memory at once and writes to disk in the background, so a get right after
     * sees the new value; every setter here works the same way.
     */
    public void putString(String key, String value){
        editor.putString(key, value).apply();
    }

    public String getString(String key){
        return getStringOrDefault(key, null);
    }

    public String getStringOrDefault(String key, String defValue){
        return preferences.getString(key, defValue);
    }

    public void putInt(String key, int value){
        editor.putInt(key, value).apply();
    }

    /**
     * A missing key gives -1, as it does in getLong and getFloat. A stored -1 cannot be told from
     * a missing key without calling contains.
     */
    public int getInt(String key){
        return getIntOrDefault(key, -1);
    }

    public int getIntOrDefault(String key, int defValue){
        return preferences.getInt(key, defValue);
    }

    public void putLong(String key, long value){
        editor.putLong(key, value).apply();
    }

    public long getLong(String key){
        return getLongOrDefault(key, -1L);
    }

    public long getLongOrDefault(String key, long defValue){
        return preferences.getLong(key, defValue);
    }

    public void putFloat(String key, float value){
        editor.putFloat(key, value).apply();
    }

    public float getFloat(String key){
        return getFloatOrDefault(key, -1f);
    }

    public float getFloatOrDefault(String key, float defValue){
        return preferences.getFloat(key, defValue);
    }

    public void putBoolean(String key, boolean value){
        editor.putBoolean(key, value).apply();
    }

    /**
     * A missing key gives false.
     */
    public boolean getBoolean(String key){
        return getBooleanOrDefault(key, false);
    }

    public boolean getBooleanOrDefault(String key, boolean defValue){
        return preferences.getBoolean(key, defValue);
    }

    public Map<String, ?> getAll(){
        return preferences.getAll();
    }

    public void remove(String key){
        editor.remove(key).apply();
    }


    public boolean contains(String key) {
        return preferences.contains(key);
    }

    /**
     * Removes every key in this preferences file, not only the ones written through this class.
     */
    public void clear() {
        editor.clear().apply();
    }
}
