/*
 * Adapts the Mi push client to ThirdPush. It registers with the stored app id and key and uses
 * RKCloud's context for every call except clearNotification, which uses the context passed in.
 */
package com.calvodor.sdkbase.thirdpush;

import android.content.Context;

import com.calvodor.sdkbase.RKCloud;
import com.xiaomi.mipush.sdk.MiPushClient;

public class XiaomiPush implements ThirdPartPushManager.ThirdPush {

    private final String appId;

    private final String appKey;

    public XiaomiPush(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public void requestToken() {
        MiPushClient.registerPush(RKCloud.getContext(), appId, appKey);
    }

    /**
     * Unregisters entirely; the token argument is not read.
     */
    public void stopPush(String tocken) {
        MiPushClient.unregisterPush(RKCloud.getContext());
    }

    @Override
    public void startPush() {
        // startPush and resume both call resumePush, so the two behave the same.
        MiPushClient.resumePush(RKCloud.getContext(), null);
    }

    @Override
    public void pause() {
        MiPushClient.pausePush(RKCloud.getContext(), null);
    }

    @Override
    public void resume() {
        MiPushClient.resumePush(RKCloud.getContext(), null);
    }

    @Override
    public void clearNotification(Context con) {
        MiPushClient.clearNotification(con);
    }
}
