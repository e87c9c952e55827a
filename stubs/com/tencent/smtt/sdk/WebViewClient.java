// Stand-in for the Tencent X5 (TBS) web view SDK: com.tencent.smtt.sdk.WebViewClient (X5's callback signatures).
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

/** Page loading callbacks; WebView forwards the system web view's callbacks here. */
public class WebViewClient {
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }
}
