/*
 * A lazily created singleton whose onThreadResponse forwards each Result to the one registered
 * CallBack, on the calling worker thread. A later setCallBack replaces the earlier one, and
 * progress events are dropped.
 */
package com.calvodor.sdkbase.http;

import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.interfaces.RKCloudReceivedUserDefinedMsgCallBack;

/**
 * The HttpCallback of the SDK's own account requests (get/update profile): each result is passed
 * on to the CallBack that RKCloudImpl registers.
 */
public class BaseHttpManager implements HttpCallback {
    public interface CallBack {
        void doCallBack(Result result);
    }

    private static BaseHttpManager mInstance;
    private CallBack mCallBack;
    private RKCloudReceivedUserDefinedMsgCallBack mUserDefinedMsgCallBack;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized BaseHttpManager getInstance() {
        if (mInstance == null) {
            mInstance = new BaseHttpManager();
        }
        return mInstance;
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    public void setOnRKCloudReceivedUserDefinedMsgCallBack(RKCloudReceivedUserDefinedMsgCallBack callBack) {
        mUserDefinedMsgCallBack = callBack;
    }

    @Override
    public void onThreadProgress(Progress progress) {
    }

    @Override
    public void onThreadResponse(Result result) {
        // Copied to a local so that a concurrent setCallBack(null) between the check and the call
        // cannot cause a NullPointerException. With no callback the result is silently dropped.
        CallBack callBack = mCallBack;
        if (callBack != null) {
            callBack.doCallBack(result);
        }
    }
}
