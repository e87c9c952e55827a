/*
 * A singleton holding the first Context it was given and the SynRequest singleton built from it.
 * execute and directRequest go to SynRequest, and only directRequest hands its Result back to the
 * caller. getMessageExecute routes to GetMessage, and clearHttpRequest stops both runners.
 */
package com.calvodor.sdkbase.http;

import android.content.Context;

import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.impl.GetMessage;

/**
 * Hands requests to their runner: message fetches to GetMessage (one fetch thread with back-off),
 * everything else to the SynRequest queue.
 */
class HttpKit {
    private static HttpKit mInstance;
    private final Context mContext;
    private final SynRequest mSynRequest;

    private HttpKit(Context context) {
        mContext = context;
        mSynRequest = SynRequest.getInstance(context);
    }

    /**
     * The context argument only counts on the first call. It fixes the Context used for SynRequest
     * and GetMessage, and later arguments are ignored.
     */
    static synchronized HttpKit getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new HttpKit(context);
        }
        return mInstance;
    }

    void execute(Request request) {
        mSynRequest.execute(request);
    }

    void getMessageExecute(Request request) {
        GetMessage.getInstance(mContext).execute(request);
    }

    Result directRequest(Request request) {
        return mSynRequest.directRequest(request);
    }

    void abortHttpRequest(String requesterId) {
        mSynRequest.abortRequest(requesterId);
    }

    void clearHttpRequest() {
        mSynRequest.interuptAllRequest();
        GetMessage.getInstance(mContext).interuptAllRequest();
    }
}
