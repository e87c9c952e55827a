/*
 * Opens the subscriptions screen. The call data is ignored, so any payload, even null, gives the
 * same result.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import com.elnoren.mobile.main.ui.SubscriptionActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

/**
 * 打开用户的订阅。
 */
@ApiInfo(name = "CLIENT_USER_SUBSCRIBES")
public class UserSubscribesExecutor extends BaseJsProtocalExecutor {

    public UserSubscribesExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        startActivity2(new Intent(activity, SubscriptionActivity.class));
    }
}
