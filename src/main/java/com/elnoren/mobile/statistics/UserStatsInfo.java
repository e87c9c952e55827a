/*
 * Supplies the statistics library's UserInfoProvider with the user id and unit id, read from the
 * current LoginSession user on every call.
 */
package com.elnoren.mobile.statistics;

import android.content.Context;

import com.elnoren.mobile.login.LoginSession;
import com.gartetor.statistics.UserInfoProvider;

public class UserStatsInfo extends UserInfoProvider {

    @Override
    public String getUserId(Context context) {
        return LoginSession.getInstance(context).getUser().getId();
    }

    @Override
    public String getUnitId(Context context) {
        return LoginSession.getInstance(context).getUser().getUnitId();
    }
}
