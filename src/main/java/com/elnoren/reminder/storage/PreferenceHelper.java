/*
 * Wraps one named, app-private SharedPreferences file with typed put and get pairs. Every write
 * goes through the single editor made in the constructor and is committed at once with apply(), so
 * the change is visible to reads right away and reaches disk in the background. Reads go straight
 * to the preferences object, and each plain getter falls back to a fixed default when the key is
 * absent.
 */
package com.elnoren.reminder.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PreferenceHelper {

    private SharedPreferences prefs;
    /**
     * Shared by all write methods; because each of them calls apply() right after its edit, no
     * change is left pending between calls.
     */
    private SharedPreferences.Editor editor ;

    public PreferenceHelper(Context context,String name){
        prefs = context.getSharedPreferences(name,Context.MODE_PRIVATE);
        editor = prefs.edit() ;
        // Commits the empty new edit, so the editor starts with nothing queued.
        editor.apply() ;
    }
    public void putString(String key,String value){
        editor.putString(key, value).apply();
    }

    public String getString(String key){
        // A missing key yields null.
        return getStringOrDefault(key,null);
    }

    public String getStringOrDefault(String key,String defaultValue){
        return prefs.getString(key,defaultValue) ;
    }
    public void putInt(String key,int value){
        editor.putInt(key, value).apply();
    }

    public int getInt(String key){
        // Returns -1 when the key is absent, so a stored -1 and a missing key look the same; use
        // contains() or getIntOrDefault to tell them apart.
        return getIntOrDefault(key,-1);
    }
    public int getIntOrDefault(String key,int defaultValue){
        return prefs.getInt(key,defaultValue) ;
    }

    public void putLong(String key,long value){
        editor.putLong(key, value).apply();
    }
    public long getLong(String key){
        return getLongOrDefault(key,-1l);
    }
    public long getLongOrDefault(String key,long defaultValue){
        return prefs.getLong(key,defaultValue) ;
    }

    public void putFloat(String key,float value){
        editor.putFloat(key, value).apply();
    }
    public float getFloat(String key){
        return getFloatOrDefault(key,-1f);
    }
    public float getFloatOrDefault(String key,float defaultValue){
        return prefs.getFloat(key,defaultValue) ;
    }

    public void putBoolean(String key,boolean value){
        editor.putBoolean(key, value).apply();
    }
    public boolean getBoolean(String key){
        // Returns false when the key is absent.
        return getBooleanOrDefault(key,false);
    }
    public boolean getBooleanOrDefault(String key,boolean defaultValue){
        return prefs.getBoolean(key,defaultValue) ;
    }

    public Map<String,?> getAll(){
        return prefs.getAll() ;
    }
    public void remove(String key){
        editor.remove(key).apply();
    }
    public boolean contains(String key){
        return prefs.contains(key) ;
    }
    public void clear(){
        // Removes every key in this preferences file, including keys not written through this
        // helper.
        editor.clear().apply();
    }
}
