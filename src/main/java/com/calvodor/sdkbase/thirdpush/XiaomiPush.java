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
        // Registers with the app id and key given at construction.
        MiPushClient.a(RKCloud.getContext(), appId, appKey);
    }

    public void stopPush(String tocken) {
        MiPushClient.h(RKCloud.getContext());
    }

    @Override
    public void startPush() {
        MiPushClient.c(RKCloud.getContext(), null);
    }

    @Override
    public void pause() {
        // Pause and resume map to different client calls; resume uses the same call as startPush.
        MiPushClient.b(RKCloud.getContext(), null);
    }

    @Override
    public void resume() {
        MiPushClient.c(RKCloud.getContext(), null);
    }

    @Override
    public void clearNotification(Context con) {
        MiPushClient.i(con);
    }
}
