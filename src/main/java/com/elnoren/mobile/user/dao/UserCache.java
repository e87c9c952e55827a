package com.elnoren.mobile.user.dao;

import android.content.Context;

import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;

/**
 * Keeps the changed information of the signed-in user (after binding an email or an invitation
 * code) in the login session, which stores it.
 */
public class UserCache {

    private static UserCache instance;

    private final Context context;

    private UserCache(Context context) {
        this.context = context;
    }

    public static synchronized UserCache getInstance(Context context) {
        if (instance == null) {
            instance = new UserCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @return true when the user was kept
     */
    public boolean saveUser(UserInfo user) {
        LoginSession.getInstance(context).updateUser(user);
        return true;
    }
}
