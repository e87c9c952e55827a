/*
 * Sends the logged-in user's ids, names, avatar, contact details, unit and role to the page as one
 * JSON object, or an empty object when nobody is logged in.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把当前登录用户的信息交给页面；未登录时交空对象。
 */
@ApiInfo(name = "CLIENT_GET_USERINFO")
public class GetUserInfoExecutor extends BaseJsProtocalExecutor {

    public GetUserInfoExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject result = new JSONObject();
            LoginSession session = LoginSession.getInstance(activity);
            // The event is fired either way, so a page can treat an empty object as the logged-out
            // answer.
            if (session.isLoggedIn()) {
                UserInfo user = session.getUser();
                // JSONObject.put drops a key whose value is null, so user fields without a value
                // are left out rather than sent as null.
                result.put("uid", user.getId());
                result.put("puid", user.getPuid());
                result.put("name", user.getName());
                result.put("realName", user.getRealName());
                result.put("nickName", user.getNickName());
                result.put("avatar", user.getAvatarUrl());
                result.put("phone", user.getPhone());
                result.put("email", user.getEmail());
                result.put("unitId", user.getUnitId());
                result.put("roleId", user.getRoleId());
            }
            triggerEvent(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
