package com.elnoren.mobile.login.ui;

import com.elnoren.mobile.login.LoginResult;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;

/**
 * Callbacks for choosing a unit user, cancelling, or getting a login result.
 */
public interface UnitSelectListener {
    /**
     * 选定用户
     * @param user 用户信息
     * @param unit 单位信息
     */
    void onUnitUserSelected(UnitInfo unit, UserInfo user);

    void onCancel();

    /**
     * @param result 登录结果
     */
    void onLoginResult(LoginResult result);
}
