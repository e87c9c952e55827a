package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

/**
 * 开始投屏；与 CLIENT_STOP_PROJECTOR 用同一个 screen_capture 广播，带 start。
 */
@ApiInfo(name = "CLIENT_BEGIN_PROJECTOR")
public class BeginProjectorExecutor extends BaseJsProtocalExecutor {

    public BeginProjectorExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        Intent intent = new Intent("com.elnoren.mobile.broadcast.screen_capture");
        intent.putExtra("start", true);
        intent.putExtra("params", data);
        activity.sendBroadcast(intent);
    }
}
