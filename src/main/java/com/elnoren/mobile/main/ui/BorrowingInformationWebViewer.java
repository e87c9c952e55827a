package com.elnoren.mobile.main.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnoren.mobile.app.BaseActivity2;

/**
 * Shows a page of the library account (borrowing information and the like): the "url" extra,
 * with the "title" extra as the screen title.
 */
public class BorrowingInformationWebViewer extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
