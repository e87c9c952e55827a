/*
 * Chooses a vendor push implementation from the device manufacturer and the credentials stored by
 * the static setters. Those setters must run before getPush for a vendor push to be chosen.
 * ThirdPush is the common contract that the three implementations follow.
 */
package com.calvodor.sdkbase.thirdpush;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class ThirdPartPushManager {

    private static String xiaomiAppId;
    private static String xiaomiAppKey;
    private static String huaweiAppId;

    public static void setMiPushAppIdAndAppKey(String appId, String appKey) {
        ThirdPartPushManager.xiaomiAppId = appId;
        ThirdPartPushManager.xiaomiAppKey = appKey;
    }

    public static void setHuaweiAppId(String appId) {
        ThirdPartPushManager.huaweiAppId = appId;
    }

    /**
     * Lower-casing with Locale.US makes the result independent of the device locale; for example,
     * "Xiaomi" becomes "xiaomi". A new instance is returned on every call, and empty credentials
     * fall back to SimplePush.
     */
    public static ThirdPush getPush() {
        // 获取到厂商的名字
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.US).trim();

        // 简单实现，什么也不做
        ThirdPush push = new SimplePush();

        if ("xiaomi".equals(manufacturer)) {

            if (TextUtils.isEmpty(xiaomiAppId) || TextUtils.isEmpty(xiaomiAppKey)) {
                return push;
            }

            push = new XiaomiPush(xiaomiAppId, xiaomiAppKey);

        } else if ("huawei".equals(manufacturer)) {

            if (TextUtils.isEmpty(huaweiAppId)) {
                return push;
            }

            push = new HuaweiPush(huaweiAppId);
        }

        return push;
    }

    public static interface ThirdPush {
        /** 请求令牌 */
        void requestToken();

        /** 用于停止推送 */
        void stopPush(String tocken);

        void startPush();

        public void pause();

        public void resume();

        void clearNotification(Context con);

    }

}
