package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.account.ThirdPartyLoginActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.elnoren.mobile.webapp.WebAppJsonParser;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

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
        try {
            // the login screen takes a query string, as a login link gives it (LoginLinkIntents)
            intent.putExtra("params", WebAppJsonParser.toQueryString(new JSONObject(data)));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        startActivity2(intent);
    }
}
