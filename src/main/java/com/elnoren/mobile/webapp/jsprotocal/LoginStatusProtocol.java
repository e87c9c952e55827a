/*
 * Tells the page whether the user is logged in for an account. It echoes the page's JSON payload
 * back through triggerEvent with an added "status" of 1 or 0. LoginProtocol reuses
 * checkLoginStatus after a login completes.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@ApiInfo(name = "CLIENT_LOGIN_STATUS")
public class LoginStatusProtocol extends BaseJsProtocalExecutor {
    public LoginStatusProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        checkLoginStatus(data);
    }

    public void checkLoginStatus(String data) {
        if (TextUtils.isEmpty(data)) return;

        String accountKey = null;
        JSONObject object = null;
        int accountId = 0;
        try {
            object = new JSONObject(data);
            accountKey = object.optString("accountKey");
            // "loginId" is the fallback account id; it is used only when accountKey is empty.
            accountId = object.optInt("loginId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (object == null) return;

        if (!TextUtils.isEmpty(accountKey)) {
            accountId = LoginSession.getInstance(getActivity()).getLoginTypeCode(accountKey);
        }
        boolean success = false;
        // With no account callback set, status stays 0. For example, if isLoginRequired returns
        // false for the resolved id, status becomes 1.
        if (accountCallback != null) {
            success = !accountCallback.isLoginRequired(getActivity(), false, null, 0, accountId);
        }
        try {
            object.put("status", success ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply keeps every field of the request along with the added status.
        triggerEvent(object.toString());
    }
}
