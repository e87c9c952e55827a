/*
 * Handles CLIENT_RES_PUBLISH calls by handing the page's data unchanged to OpenUrlExecutor's
 * handling, so it takes the same parameters and opens a page the same way.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

/**
 * 打开页面给出的资源发布页面（与 CLIENT_OPEN_URL 同样的参数：webUrl、title、toolbarType ...）。
 */
@ApiInfo(name = "CLIENT_RES_PUBLISH")
public class ResPublishExecutor extends OpenUrlExecutor {

    public ResPublishExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        super.handleCall(data);
    }
}
