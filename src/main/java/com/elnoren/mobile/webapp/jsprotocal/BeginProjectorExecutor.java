/*
 * Starts screen projection by opening the projector settings screen through the shared
 * ProjectorManager instance; the call's data is ignored.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import com.elnoren.mobile.projector.ProjectorManager;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

/**
 * 开始投屏：打开投屏设置页选择电脑；结束用 CLIENT_STOP_PROJECTOR 的 screen_capture 广播。
 */
@ApiInfo(name = "CLIENT_BEGIN_PROJECTOR")
public class BeginProjectorExecutor extends BaseJsProtocalExecutor {

    public BeginProjectorExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        // No result is sent back to the page from here.
        ProjectorManager.getInstance().openSettings(activity);
    }
}
