package com.android.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {

    /** The versionName of the running app, or "" if it cannot be read. */
    public static String getAppVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
