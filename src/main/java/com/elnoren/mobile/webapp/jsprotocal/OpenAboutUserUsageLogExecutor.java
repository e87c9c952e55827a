/*
 * Opens a usage-log page by reusing OpenUrlExecutor; the parameters and the viewer selection are
 * those of CLIENT_OPEN_URL.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

/**
 * 打开页面给出的用户使用记录页面（与 CLIENT_OPEN_URL 同样的参数：webUrl、title、toolbarType ...）。
 */
@ApiInfo(name = "CLIENT_OPEN_ABOUTUSER_USAGELOG")
public class OpenAboutUserUsageLogExecutor extends OpenUrlExecutor {

    public OpenAboutUserUsageLogExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        // The parent handles parsing, the empty-url check and the launch.
        super.handleCall(data);
    }
}
