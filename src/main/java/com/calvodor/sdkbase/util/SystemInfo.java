/*
 * Static readers of android.os.Build fields and of a context's package name. getOsName returns a
 * fixed string instead of reading anything from the device.
 */
package com.calvodor.sdkbase.util;

import android.content.Context;
import android.os.Build;

/** Device facts sent to the SDK server with the profile request. */
public class SystemInfo {
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getOsName() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPackage(Context context) {
        return context.getPackageName();
    }
}
