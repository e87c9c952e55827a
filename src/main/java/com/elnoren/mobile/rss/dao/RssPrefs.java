/*
 * Keeps a small set of app-wide values in one private SharedPreferences file (mode 0 is
 * Context.MODE_PRIVATE): long version stamps for subscriptions, subscription refresh and
 * favorites, an ignored app version code and name, a style id, and one-way flags for cover moves
 * and first opening. Each setter skips the write when the context is null and saves with commit(),
 * so the value is on disk before the call returns. Getters have no null check and fall back to a
 * default when the key is absent. Nothing is cached here; every call looks the file up by name
 * again.
 */
package com.elnoren.mobile.rss.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.settings.SettingsDefaults;

public class RssPrefs {
    /**
     * Every key lives in this one file, so renaming the file or any key string leaves old values
     * behind, and getters then return their defaults.
     */
    private static final String PREFS_FILE = "rss_shared_data";
    private static final String SUBSCRIPTION_VERSION_KEY = "subscription_version";
    private static final String SUB_REFRESH_VERSION_KEY = "sub_refresh_version";
    private static final String FAVORITE_VERSION_KEY = "favorite_version";
    private static final String HELPER_ADD_KEY = "helper_add";
    private static final String HELPER_SLIDE_CHANGE_PAGE_KEY = "helper_slide_change_page";
    private static final String HELPER_EDIT_ITEM_KEY = "helper_edit_item";
    private static final String HELPER_BACK_HOME_KEY = "helper_back_home";
    private static final String HELER_LEFT_RIGHT_CHANGE_PAGE_KEY = "heler_left_right_change_page";
    private static final String IGNORE_VERSION_CODE_KEY = "ignore_version_code";
    private static final String IGNORE_VERSION_NAME_KEY = "ignore_version_name";
    private static final String MY_STYLE_KEY = "my_style";
    private static final String MY_SITE_COVER_MOVED_KEY = "my_site_cover_moved";
    private static final String OPDS_COVER_MOVED_KEY = "opds_cover_moved";
    private static final String IS_FIRST_OPEN_NP_KEY = "is_first_open_np";

    public static void setSubscriptionVersion(Context context, long versionCode) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
            // commit() blocks the calling thread until the write finishes and reports success, but
            // the result is discarded here, so a failed write goes unnoticed.
            prefs.edit().putLong(SUBSCRIPTION_VERSION_KEY, versionCode).commit();
        }
    }

    /**
     * Unlike the setters, getters use context directly, so a null context throws
     * NullPointerException here instead of being ignored.
     */
    public static long getSubscriptionVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
        // 0 means no stamp has been recorded yet, so callers cannot tell "never set" from an
        // explicit 0.
        return prefs.getLong(SUBSCRIPTION_VERSION_KEY, 0);
    }

    public static void setSubRefreshVersion(Context context, long versionCode) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
            prefs.edit().putLong(SUB_REFRESH_VERSION_KEY, versionCode).commit();
        }
    }

    public static long getSubRefreshVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
        return prefs.getLong(SUB_REFRESH_VERSION_KEY, 0);
    }

    public static void setFavoriteVersion(Context context, long versionCode) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
            prefs.edit().putLong(FAVORITE_VERSION_KEY, versionCode).commit();
        }
    }

    public static long getFavoriteVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
        return prefs.getLong(FAVORITE_VERSION_KEY, 0);
    }

    /**
     * Stored as an int, unlike the long stamps above; reading this key with getLong would throw
     * ClassCastException.
     */
    public static void setIgnoreVersionCode(Context context, int versionCode) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
            prefs.edit().putInt(IGNORE_VERSION_CODE_KEY, versionCode).commit();
        }
    }

    public static int getIgnoreVersionCode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
        return prefs.getInt(IGNORE_VERSION_CODE_KEY, 0);
    }

    public static void setIgnoreVersionName(Context context, String versionName) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
            // Passing null to putString removes the key, so the getter then returns "" again.
            prefs.edit().putString(IGNORE_VERSION_NAME_KEY, versionName).commit();
        }
    }

    public static String getIgnoreVersionName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
        // Returns "" instead of null when nothing has been stored.
        return prefs.getString(IGNORE_VERSION_NAME_KEY, "");
    }


    public static void setMyStyle(Context context, int sMyStyle) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
            prefs.edit().putInt(MY_STYLE_KEY, sMyStyle).commit();
        }
    }


    public static int getMyStyle(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
        // Before any style is saved, this returns SettingsDefaults.DEFAULT_STYLE, so changing that
        // constant changes the result for users who never picked a style.
        return prefs.getInt(MY_STYLE_KEY, SettingsDefaults.DEFAULT_STYLE);
    }


    /**
     * One-way flag that only ever writes true; no method in this class sets it back to false.
     */
    public static void setMySiteCoverMoved(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
            prefs.edit().putBoolean(MY_SITE_COVER_MOVED_KEY, true).commit();
        }
    }


    public static boolean isMySiteCoverMoved(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
        return prefs.getBoolean(MY_SITE_COVER_MOVED_KEY, false);
    }

    /**
     * Same one-way pattern as the site cover flag, kept under its own key so each move is tracked
     * separately.
     */
    public static void setOpdsCoverMoved(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
            prefs.edit().putBoolean(OPDS_COVER_MOVED_KEY, true).commit();
        }
    }

    public static boolean isOpdsCoverMoved(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
        return prefs.getBoolean(OPDS_COVER_MOVED_KEY, false);
    }


    /**
     * Defaults to true, so on a fresh install or after the file is cleared this reports a first
     * open until setFirstOpenNpDone has run.
     */
    public static boolean isFirstOpenNp(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
        return prefs.getBoolean(IS_FIRST_OPEN_NP_KEY, true);
    }

    public static void setFirstOpenNpDone(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
            // Writes false rather than removing the key, because a missing key would read as true
            // again.
            prefs.edit().putBoolean(IS_FIRST_OPEN_NP_KEY, false).commit();
        }
    }


}
