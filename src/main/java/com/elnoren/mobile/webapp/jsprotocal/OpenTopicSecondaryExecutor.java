/*
 * Carries the same action name as OpenTopicExecutor and handles it identically by inheriting that
 * class.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

/**
 * 打开话题详情（与 OpenTopicExecutor 同名；路由表中先注册的那个生效）。
 */
@ApiInfo(name = "CLIENT_OPEN_TOPIC")
public class OpenTopicSecondaryExecutor extends OpenTopicExecutor {

    public OpenTopicSecondaryExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        // Delegates unchanged to the topic screen launch in the parent.
        super.handleCall(data);
    }
}
