package com.calvodor.sdkbase.interfaces;

/** Receives every line the SDK's RKCloudLog writes. */
public interface RKCloudLogCallBack {
    void onLog(int priority, String tag, String content);
}
