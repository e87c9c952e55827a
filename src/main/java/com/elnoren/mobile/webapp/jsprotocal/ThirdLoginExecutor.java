/*
 * Opens the third-party login screen and passes every field of the page's JSON as one query-style
 * string extra named params. Each key is paired with its value as a string, and
 * NetworkUtils2.toParamString joins the pairs into that string.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.account.ThirdPartyLoginActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import com.gartetor.util.NetworkUtils2;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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
            // the login screen takes a query string, as a login link gives it (LoginLinkIntents): values URL-encoded
            JSONObject json = new JSONObject(data);
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns numbers and booleans into their text, so {"a":1} becomes the
                // pair a with the value "1".
                pairs.add(new BasicNameValuePair(key, json.optString(key)));
            }
            intent.putExtra("params", NetworkUtils2.toParamString(pairs));
        } catch (JSONException e) {
            e.printStackTrace();
            // Unparseable data opens no screen at all, rather than opening one without params.
            return;
        }
        startActivity2(intent);
    }
}
