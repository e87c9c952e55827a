// Stand-in for the Huawei push SDK 2.x: com.huawei.android.pushagent.api.PushManager. It keeps the token request
// and which kinds of messages the app accepts, in the app's preferences.
package com.huawei.android.pushagent.api;

import android.content.Context;

public class PushManager {
    private static final String PREFS = "huawei_push_stand_in";

    public static void requestToken(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("tokenRequested", true).commit();
    }

    public static void enableReceiveNormalMsg(Context context, boolean enable) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("normalMsg", enable).commit();
    }

    public static void enableReceiveNotifyMsg(Context context, boolean enable) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("notifyMsg", enable).commit();
    }
}
