package com.android.common.utils;

import java.net.CookieHandler;
import java.net.CookieManager;

public class HttpUtils {

    /**
     * Forgets the session: removes the cookies kept for HTTP connections (the default
     * java.net.CookieManager, if one is installed) and those of the web views.
     */
    public static void clearCookies() {
        CookieHandler handler = CookieHandler.getDefault();
        if (handler instanceof CookieManager) {
            ((CookieManager) handler).getCookieStore().removeAll();
        }
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
    }
}
