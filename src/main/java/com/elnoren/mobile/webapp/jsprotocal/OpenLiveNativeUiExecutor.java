/*
 * Gives this action name the same live-stream handling as LiveExecutor, whose handleCall does all
 * the work.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

/**
 * 用客户端的直播界面打开直播，与 CLIENT_OPEN_LIVE 相同。
 */
@ApiInfo(name = "CLIENT_OPEN_LIVE_NATIVEUI")
public class OpenLiveNativeUiExecutor extends LiveExecutor {

    public OpenLiveNativeUiExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        // Nothing is added before or after the parent call.
        super.handleCall(data);
    }
}
