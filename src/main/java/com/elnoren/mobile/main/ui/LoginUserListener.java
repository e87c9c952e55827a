/*
 * Acts only when a unit and user are chosen: it then fetches the logged-in User with a session key
 * read from LoginSession and saves it through AccountStore. The login-result and cancel callbacks
 * are empty. toUserJson is a static helper that the other methods do not use.
 */
package com.elnoren.mobile.main.ui;

import android.content.Context;

import com.elnoren.fanya.common.AccountStore;
import com.elnoren.fanya.common.config.ApiClient;
import com.elnoren.fanya.common.model.User;
import com.elnoren.mobile.login.LoginInfo;
import com.elnoren.mobile.login.LoginResult;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.UnitSelectListener;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUserListener implements UnitSelectListener {

    private Context context;

    public LoginUserListener(Context context) {
        this.context = context;
    }

    @Override
    public void onLoginResult(LoginResult result) {

    }

    @Override
    public void onCancel() {

    }

    /**
     * The unit and user arguments are not read. The User is fetched with the key from
     * getLoginSessionKey, so when no matching account is stored, null is passed as the key.
     */
    @Override
    public void onUnitUserSelected(UnitInfo unit, UserInfo user) {
        User loginUser = ApiClient.getUser(getLoginSessionKey(), context);
        AccountStore.saveUserFile(context, loginUser);
    }

    /**
     * If put throws, the fields added so far are kept and a string is still returned, at worst
     * "{}". The keys are written in a fixed order, from cxid to schoolid.
     */
    public static String toUserJson(UserInfo userInfo) {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("cxid", userInfo.getCxId());
            jsObj.put("uid", userInfo.getId());
            jsObj.put("uname", userInfo.getName());
            jsObj.put("realname", userInfo.getRealName());
            jsObj.put("roleid", userInfo.getRoleId());
            jsObj.put("schoolid", userInfo.getUnitId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsObj.toString();
    }

    private String getLoginSessionKey() {
        LoginSession loginSession = LoginSession.getInstance(context.getApplicationContext());
        // Looks up the account stored under type 2. A missing account makes the method return null
        // instead of its extra JSON.
        LoginInfo xxtLoginInfo = loginSession.getAccountInfoByType(2);
        if (xxtLoginInfo != null) {
            return xxtLoginInfo.getExtraJson();
        }
        return null;
    }
}
