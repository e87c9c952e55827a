package com.elnoren.mobile.login;

import android.content.Context;

import com.elnoren.mobile.user.UserInfo;

/**
 * The signed-in user for screens that ask for "the current user"; the user is the one the login
 * session keeps.
 */
public class LoginManager {

    private final LoginSession session;

    private LoginManager(LoginSession session) {
        this.session = session;
    }

    public static LoginManager getInstance(Context context) {
        return new LoginManager(LoginSession.getInstance(context));
    }

    public UserInfo getCurrentUser() {
        return session.getUser();
    }
}
