/*
 * Stores the signed-in user and login settings. The user's JSON goes to a private app file and is
 * cached in memory after the first successful parse. Credentials and the chosen school site go to
 * the "config" SharedPreferences. saveUserFile clears the cache so the next readUserFile parses
 * the file again, and getUserId and isLoggedIn are built on readUserFile. readSite returns
 * ServerConfig.site first when it is set, and otherwise uses stored or built-in values.
 */
package com.elnoren.fanya.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.common.utils.LogUtils;
import com.elnoren.fanya.common.config.ApiClient;
import com.elnoren.fanya.common.model.Site;
import com.elnoren.fanya.common.model.User;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class AccountStore {

    /**
     * Selectors used only by getTestUser.
     */
    public static final int modeNone = -1;
    public static final int modeZero = 0;
    public static final int modeOne = 1;
    public static final int modeTwo = 2;
    public static final int modeThree = 3;
    public static final int modeFour = 4;
    public static final int modeFive = 5;
    public static final int modeSix = 6;

    private static final String userFileName = "user.txt";

    private static User cachedUser;

    public static final String prefsName = "config";

    public static final String usernameKey = "username";
    public static final String passwordKey = "password";
    public static final String userManual01Key = "user_manual_01";
    public static final String userManual02Key = "user_manual_02";

    public static final String schoolIdKey = "school_id";
    public static final String schoolNameKey = "school_name";

    // Test account selection; modeNone disables it
    public static User getTestUser() {
        // The switch is on the constant modeNone (-1), which matches no case, so the method always
        // reaches default and returns null.
        switch (modeNone) {
            case modeZero:
                return null;
            case modeOne:
                return new User("test.user1@mail.example", "<password>");
            case modeThree:
                return new User("test.user2@mail.example", "<password>");
            case modeFour:
                return new User("test.user3@mail.example", "<password>");
            case modeFive:
                return new User("test.user1@mail.example", "<password>");
            case modeSix:
                return new User("test.user1@mail.example", "<password>");
            default:
                return null;
        }
    }

    public static void saveUserFile(Context context, User user) {
        try {
            FileOutputStream fos = context.openFileOutput(userFileName, Context.MODE_PRIVATE);
            // A null user writes an empty payload, which replaces any saved user.
            if (user == null) {
                fos.write("".getBytes());
            } else {
                fos.write(user.jsonString.getBytes());
            }
            fos.close();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }

        // The cache is dropped even when the write failed, so the next read shows what is actually
        // on disk.
        cachedUser = null;
    }

    /**
     * Returns the cached user if there is one. Otherwise it reads the file byte by byte, decodes
     * it with the platform default charset and parses it through ApiClient. Any failure, such as
     * the file not existing yet, is logged and returns null. A null result is not cached, so the
     * next call tries the file again.
     */
    public static User readUserFile(Context context) {
        if (cachedUser != null) {
            return cachedUser;
        }

        try {
            FileInputStream fis = context.openFileInput(userFileName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int ch;
            while ((ch = fis.read()) != -1) {
                bos.write(ch);
            }
            final String jsonString = bos.toString();
            fis.close();
            bos.close();

            cachedUser = ApiClient.parseUser(jsonString, context);

            return cachedUser;
        } catch (Exception e) {
            LogUtils.e(e.toString(), e);
        }
        return null;
    }

    /**
     * Null when no user can be read.
     */
    public static String getUserId(Context context) {
        try {
            User user = readUserFile(context);
            if (user != null) {
                return user.userid;
            }
        } catch (Exception e) {
            LogUtils.e(e.toString(), e);
        }
        return null;
    }

    public static User readCredentials(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // Keys that are missing come back as null username or password inside the User; this
            // method does not return null for them.
            return new User(prefs.getString(usernameKey, null), prefs.getString(passwordKey, null));
        } catch (Exception e) {
            LogUtils.e(e.toString(), e);
            return null;
        }
    }

    public static void saveCredentials(Context context, String username, String password) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(passwordKey, password);
            editor.putString(usernameKey, username);
            // commit writes synchronously, so the values are on disk before the method returns.
            editor.commit();
        } catch (Exception e) {
            LogUtils.e(e.toString(), e);
        }
    }

    /**
     * True only for a non-null, non-empty user id.
     */
    public static boolean isLoggedIn(Context context) {
        String userId = getUserId(context);
        return !TextUtils.isEmpty(userId);
    }

    public static Site readSite(Context context) {
        if (ServerConfig.site != null) {
            return ServerConfig.site;
        }

        // Built-in fallback site, used when neither ServerConfig.site nor stored keys give one;
        // stored values override each field on its own.
        Site site = new Site();
        site.id = "145";
        site.name = "示例课堂";

        try {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            site.id = prefs.getString(schoolIdKey, site.id);
            site.name = prefs.getString(schoolNameKey, site.name);
        } catch (Exception e) {
            LogUtils.e(e.toString(), e);
        }

        return site;
    }

    public static void saveSite(Context context, Site site) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // A null site removes both keys, so readSite falls back to the built-in values.
            if (site == null) {
                editor.remove(schoolIdKey);
                editor.remove(schoolNameKey);
            } else {
                editor.putString(schoolIdKey, site.id);
                editor.putString(schoolNameKey, site.name);
            }

            editor.commit();
        } catch (Exception e) {
            LogUtils.e(e.toString(), e);
        }
    }

}
