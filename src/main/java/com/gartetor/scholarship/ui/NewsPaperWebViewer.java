package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one newspaper (extras "title", "jsonurl" the newspaper's address, "dxid" its number) in a
 * web view.
 */
public class NewsPaperWebViewer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        String url = getIntent().getStringExtra("jsonurl");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
