package com.calvodor.sdkbase.util;

import com.calvodor.sdkbase.impl.RKCloudImpl;

/** The logged-in account's settings (session, hosts, limits), one store for the process. */
public class BaseConfig extends CommonConfig {
    private static BaseConfig mInstance;

    private BaseConfig() {
        super(RKCloudImpl.context, "rkcloud_base_config");
    }

    public static synchronized BaseConfig getInstance() {
        if (mInstance == null) {
            mInstance = new BaseConfig();
        }
        return mInstance;
    }
}
