package com.calvodor.sdkbase;

import android.content.Context;

import com.calvodor.sdkbase.impl.RKCloudImpl;

import java.util.ArrayList;

import org.apache.http.HttpHost;

/** Public face of the SDK base for its modules (meeting, push): reads the logged-in state of RKCloudImpl. */
public class RKCloud {
    /** Message category of the multi-party voice/video meeting module. */
    private static final int PTYPE_MULTI_VOICE = 6;

    /** A module's receiver of the messages of its category. */
    public interface MessageCallBack {
        void onMessageReceive(ArrayList<String> messages);
    }

    public static Context getContext() {
        return RKCloudImpl.context;
    }

    public static String getUserName() {
        return RKCloudImpl.getUserName();
    }

    public static String getPwd() {
        return RKCloudImpl.getPwd();
    }

    public static HttpHost getAPIHost() {
        return RKCloudImpl.getAPIHost();
    }

    public static boolean isSDKInitSuccess() {
        return RKCloudImpl.isSDKInitSuccess();
    }

    public static void setMessageCallBack(int msgCateType, MessageCallBack callBack) {
        RKCloudImpl.setMessageCallBack(msgCateType, callBack);
    }

    /** Sends a meeting request with the session, as message category 6. */
    public static void multiVoiceRequest(Request request) {
        RKCloudImpl.rkCloudHttpKit.realRequest(request, PTYPE_MULTI_VOICE);
    }
}
