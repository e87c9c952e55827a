package com.android.common.utils;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * Native side of the page editor's JavaScript bridge.
 */
public class EditorNativeObject {

    /** What the page asks the app to do. */
    public interface JsCall {

        /** Opens the media or document that json describes, on behalf of the page in view. */
        void play(String json, WebView view, String comeFrom);

        /** Opens the work that obj describes. */
        void doWork(JSONObject obj, WebView webView);
    }
}
