// Stand-in for the Huawei push SDK 2.x: com.huawei.android.pushagent.api.PushManager. No Huawei push service is
// reached here: the token request and the choice of which kinds of messages the app accepts change nothing.
package com.huawei.android.pushagent.api;

import android.content.Context;

public class PushManager {
    public static void requestToken(Context context) {
    }

    public static void enableReceiveNormalMsg(Context context, boolean enable) {
    }

    public static void enableReceiveNotifyMsg(Context context, boolean enable) {
    }
}
