package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import com.elnoren.mobile.account.ThirdPartyLoginActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

/**
 * 第三方登录：把页面的参数交给第三方登录界面。
 */
@ApiInfo(name = "CLIENT_THIRD_LOGIN")
public class ThirdLoginExecutor extends BaseJsProtocalExecutor {

    public ThirdLoginExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        Intent intent = new Intent(activity, ThirdPartyLoginActivity.class);
        intent.putExtra("params", data);
        startActivity2(intent);
    }
}
