package com.elnoren.mobile.login.ui;

import com.elnoren.mobile.login.LoginResult;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;

/**
 * Callbacks for the outcome of a login; mode is passed through unchanged.
 */
public interface LoginResultCallback {
    /**
     * @param user 用户信息
     * @param unit 单位信息
     */
    void onUnitLoginFinished(UnitInfo unit, UserInfo user, int mode);

    /**
     * @param params 登录结果
     */
    void onLoginFinished(LoginResult params, int mode);

    /**
     * Reports a status change as a raw int.
     */
    void onStatusChanged(int status);
}
