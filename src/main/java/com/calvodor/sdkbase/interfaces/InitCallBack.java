package com.calvodor.sdkbase.interfaces;

/** Outcome of RKCloud initialisation (login against the SDK server). */
public interface InitCallBack {
    void onSuccess();

    void onFail(int errorCode);
}
