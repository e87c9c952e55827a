/*
 * No-op ThirdPush that ThirdPartPushManager returns when the device maker is not matched or its
 * credentials are unset; every method is empty.
 */
package com.calvodor.sdkbase.thirdpush;

import android.content.Context;

public class SimplePush implements ThirdPartPushManager.ThirdPush {
    @Override
    public void requestToken() {

    }

    @Override
    public void stopPush(String tocken) {

    }

    @Override
    public void startPush() {

    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void clearNotification(Context context) {
    }

}
