package com.calvodor.sdkbase.interfaces;

/** Told when the account can no longer be used (kicked, banned, password changed...). */
public interface RKCloudFatalExceptionCallBack {
    void onRKCloudFatalException(int errorCode);
}
