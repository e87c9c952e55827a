// Stand-in for the Xiaomi push SDK: com.xiaomi.mipush.sdk.MiPushClient, under the shortened static names the
// app calls (a = registerPush, h = unregisterPush, c = resumePush, b = pausePush, i = clearNotification).
// No Xiaomi push service is reached here: registering, pausing and resuming are accepted and change nothing;
// clearing removes the notifications shown.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;

public class MiPushClient {
    /** registerPush(context, appId, appKey) */
    public static void a(Context context, String appId, String appKey) {
    }

    /** unregisterPush(context) */
    public static void h(Context context) {
    }

    /** resumePush(context, category) */
    public static void c(Context context, String category) {
    }

    /** pausePush(context, category) */
    public static void b(Context context, String category) {
    }

    /** clearNotification(context): removes the notifications shown. */
    public static void i(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
