// Stand-in for the Xiaomi push SDK: com.xiaomi.mipush.sdk.MiPushClient, under the shortened static names the
// app calls (a = registerPush, h = unregisterPush, c = resumePush, b = pausePush, i = clearNotification).
// It keeps the registration and the paused state in the app's preferences.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

public class MiPushClient {
    private static final String PREFS = "mipush_stand_in";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** registerPush(context, appId, appKey) */
    public static void a(Context context, String appId, String appKey) {
        prefs(context).edit().putString("appId", appId).putString("appKey", appKey)
                .putBoolean("registered", true).commit();
    }

    /** unregisterPush(context) */
    public static void h(Context context) {
        prefs(context).edit().clear().commit();
    }

    /** resumePush(context, category) */
    public static void c(Context context, String category) {
        prefs(context).edit().putBoolean("paused", false).commit();
    }

    /** pausePush(context, category) */
    public static void b(Context context, String category) {
        prefs(context).edit().putBoolean("paused", true).commit();
    }

    /** clearNotification(context): removes the notifications shown. */
    public static void i(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
