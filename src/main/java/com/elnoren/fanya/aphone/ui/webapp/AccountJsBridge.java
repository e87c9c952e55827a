/*
 * Answers the page's CLIENT_GET_USERINFO message with the user held in AccountStore's user file,
 * read afresh on each message.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.app.Activity;
import com.elnoren.fanya.common.AccountStore;
import com.elnoren.fanya.common.model.User;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CLIENT_GET_USERINFO: answers the page with the logged-in course user ({"uid", "name", "roleid"}).
 */
public class AccountJsBridge extends JsBridgeHandler {

    public AccountJsBridge(Activity activity, WebView webView) {
        super(activity, webView);
        name = "CLIENT_GET_USERINFO";
    }

    @Override
    public void onMessage(String data) {
        // Without an activity the user file can't be read, so nothing is answered.
        if (activity == null) {
            return;
        }
        try {
            // Data that is not JSON throws here, so no answer is sent.
            JSONObject json = new JSONObject(data);
            User user = AccountStore.readUserFile(activity);
            JSONObject result = new JSONObject();
            // With no stored user the page gets "{}".
            if (user != null) {
                result.put("uid", user.userid);
                result.put("name", user.name);
                result.put("roleid", user.roleid);
            }
            sendToJs(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
