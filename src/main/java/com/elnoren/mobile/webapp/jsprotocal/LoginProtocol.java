/*
 * Extends the login-status check by first starting a login when the account needs one. login maps
 * "accountKey" to a login type code and asks the account callback to start a login. If a login
 * starts, the payload is kept in pendingParams, and the status is reported from onActivityResult
 * after a RESULT_OK with LOGIN_REQUEST_CODE. Otherwise the status is reported at once.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@ApiInfo(name = "CLIENT_LOGIN")
public class LoginProtocol extends LoginStatusProtocol {
    /**
     * onActivityResult matches this code to recognise the login's result.
     */
    public static final int LOGIN_REQUEST_CODE = 3;

    private String pendingParams;

    public LoginProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        login(data);
    }

    public void login(String data) {
        if (TextUtils.isEmpty(data)) return;

        String accountKey = null;
        JSONObject object = null;
        try {
            object = new JSONObject(data);
            accountKey = object.optString("accountKey");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Malformed JSON leaves object null and ends the call without any answer.
        if (object == null) return;

        int accountId = LoginSession.getInstance(getActivity()).getLoginTypeCode(accountKey);
        // If no login is needed or none can be started, the status is answered at once; otherwise
        // the payload is kept for after login.
        if (accountCallback == null || !accountCallback.startLoginIfNeeded(getActivity(), LOGIN_REQUEST_CODE, accountId)) {
            checkLoginStatus(data);
            pendingParams = null;
        } else {
            // A second call made before the login returns replaces this kept payload.
            pendingParams = data;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A cancelled login leaves pendingParams set and sends nothing to the page.
            if (!TextUtils.isEmpty(pendingParams)) {
                checkLoginStatus(pendingParams);
            }
        }
    }
}
