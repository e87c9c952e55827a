package com.elnoren.mobile.login.helper;

import android.app.Activity;

import com.elnoren.mobile.push.PushManager2;

/**
 * What follows a login that put another account in the session (the invitation code re-login).
 */
public class AccountLoginHelper {

    /**
     * The session already holds the new user: this device's push client is registered for that
     * user, so messages reach the account now signed in.
     */
    public static void handleLoginSuccess(Activity activity) {
        PushManager2.getInstance().registerClient(activity);
    }
}
