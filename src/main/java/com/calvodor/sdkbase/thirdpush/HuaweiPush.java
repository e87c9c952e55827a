/*
 * Wraps the Huawei push agent behind ThirdPush, using the SDK-wide context from RKCloud.
 * requestToken asks the agent for a token, and startPush and stopPush switch reception of
 * notification and normal messages on or off together.
 */
package com.calvodor.sdkbase.thirdpush;

import android.content.Context;

import com.huawei.android.pushagent.api.PushManager;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.foundation.common.util.RKCloudLog;

public class HuaweiPush implements ThirdPartPushManager.ThirdPush {

    private String TAG = getClass().getSimpleName();

    private final String appId;

    public HuaweiPush(String appId) {
        this.appId = appId;
    }

    @Override
    public void requestToken() {
        RKCloudLog.i(TAG, "______________requestToken____________________________");
        PushManager.requestToken(RKCloud.getContext());
    }

    /**
     * The token is only logged. Stopping disables both kinds of message instead of unregistering.
     */
    public void stopPush(String tocken) {
        RKCloudLog.i(TAG, "stopPush tocken = " + tocken);
        PushManager.enableReceiveNotifyMsg(RKCloud.getContext(), false);
        PushManager.enableReceiveNormalMsg(RKCloud.getContext(), false);
    }

    @Override
    public void startPush() {
        RKCloudLog.i(TAG, "startPush");
        PushManager.enableReceiveNotifyMsg(RKCloud.getContext(), true);
        PushManager.enableReceiveNormalMsg(RKCloud.getContext(), true);
    }

    /**
     * pause, resume and clearNotification do nothing for this provider.
     */
    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void clearNotification(Context con) {

    }
}
