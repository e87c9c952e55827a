package com.elnoren.fanya.aphone;

import android.content.Context;
import android.content.Intent;

import com.elnoren.fanya.aphone.ui.webapp.WebAppActivity;

/**
 * Opens a page of the course platform in the course web screen (WebAppActivity, which reads the
 * extras "title" and "url").
 */
public class WebViewerLauncher {

    private static WebViewerLauncher instance;

    public static WebViewerLauncher getInstance() {
        if (instance == null) {
            instance = new WebViewerLauncher();
        }
        return instance;
    }

    /**
     * useClientTool says which tool bar the page asks for; the course web screen has one kind.
     */
    public void open(Context context, String title, int useClientTool, String url) {
        Intent intent = new Intent(context, WebAppActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
