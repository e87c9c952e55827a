package com.elnoren.mobile.login.ui;

import android.content.Context;

/**
 * Opens a person's page (LoginInfoActivity).
 */
public class UserProfileHelper {

    /** The page of the person with this puid. */
    public static void openUserPage(Context context, String puid) {
        LoginInfoActivity.start(context, null, puid);
    }

    public static void openUserProfile(Context context, String uid, String puid) {
        LoginInfoActivity.start(context, uid, puid);
    }
}
