/*
 * Reads and writes key-value pairs in a single private SharedPreferences file named by PREFS_NAME,
 * shared by every caller of this class. Most writes go through EditorCompat, which uses
 * Editor.apply when it can be found and commit otherwise; putInt2 commits directly. Getters pick
 * the stored type from the default value's type; putInt2, getValue and getInt2 tolerate a null
 * Context, while the other methods need one.
 */
package com.elnoren.mobile.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class PreferenceUtil {
    public static final String PREFS_NAME = "share_common_data";

    public static void putValue(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE).edit();
        // A null value removes the key; a type not listed below is saved as its toString text,
        // e.g. a Double 1.5 becomes the string "1.5" and must be read back as a String.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }

        EditorCompat.applyEditor(editor);
    }

    @SuppressLint("CommitPrefEdits")
    public static void putInt2(Context context, String key, int value) {
        if (context != null) {
            // commit writes synchronously, so the value is persisted before this returns; a null
            // Context makes the call a no-op.
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
        }
    }

    public static Object getValue(Context context, String key, Object defValue) {
        if (context == null) {
            return null;
        }
        try {
            SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
            // The branch is chosen by defValue's type; a null or unsupported default returns null,
            // and a stored value of another type throws ClassCastException, which is caught and
            // also yields null.
            if (defValue instanceof String) {
                return sp.getString(key, (String) defValue);
            } else if (defValue instanceof Integer) {
                return sp.getInt(key, (Integer) defValue);
            } else if (defValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defValue);
            } else if (defValue instanceof Float) {
                return sp.getFloat(key, (Float) defValue);
            } else if (defValue instanceof Long) {
                return sp.getLong(key, (Long) defValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getInt2(Context context, String key, int defValue) {
        if (context != null) {
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(key, defValue);
        }
        return defValue;
    }

    public static void remove(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE).edit();
        editor.remove(key);
        EditorCompat.applyEditor(editor);
    }

    public static String getString3(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE).getString(key,defValue);
    }

    public static void clear(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE).edit();
        // clear empties the whole shared file, not only the keys of one caller.
        editor.clear();
        EditorCompat.applyEditor(editor);
    }

    public static boolean contains2(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE).contains(key);
    }

    public static Map<String, ?> getAll2(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getAll();
    }

    private static class EditorCompat {
        /**
         * Looked up once when EditorCompat is first used; null when the Editor type has no apply
         * method.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
            }
            return null;
        }

        public static void applyEditor(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException unused) {
            }
            // Reached when apply is absent or its reflective call threw, so the edit is still
            // written, synchronously.
            editor.commit();
        }
    }
}
