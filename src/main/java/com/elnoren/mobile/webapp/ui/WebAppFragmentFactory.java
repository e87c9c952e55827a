/*
 * Builds web page fragments for embedding in other screens; both methods pass the params straight
 * to WebAppViewerFragment.newInstance, so either may be used.
 */
package com.elnoren.mobile.webapp.ui;

import com.elnoren.mobile.webapp.WebViewerParams;

/**
 * 创建嵌入其它界面的网页 fragment
 */
public class WebAppFragmentFactory {

    public static WebAppViewerFragment create(WebViewerParams params) {
        return WebAppViewerFragment.newInstance(params);
    }

    public static WebAppViewerFragment createViewerFragment(WebViewerParams params) {
        return WebAppViewerFragment.newInstance(params);
    }
}
