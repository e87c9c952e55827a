package com.elnoren.mobile.sign;

import com.elnoren.mobile.ApiUrls;

/**
 * Addresses of the sign-in service, on the app's one server setting (ApiUrls).
 */
public class ApiConfig {

    /** Student sign-in by scanned code; the caller appends signId, userId, time, phoneId and enc. */
    public static final String URL_SIGN = ApiUrls.getServer() + "/apis/sign/stuSign?";
}
