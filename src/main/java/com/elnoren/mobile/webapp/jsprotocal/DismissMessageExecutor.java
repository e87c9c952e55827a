/*
 * Hides the loading indicator that CLIENT_DISPLAY_MESSAGE shows; the call's data is ignored.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

/**
 * 关闭 CLIENT_DISPLAY_MESSAGE 显示的提示。
 */
@ApiInfo(name = "CLIENT_DISMISS_MESSAGE")
public class DismissMessageExecutor extends BaseJsProtocalExecutor {

    public DismissMessageExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        // Works the same whether or not an indicator is currently shown, as far as this executor
        // is concerned.
        webClient.hideLoading();
    }
}
