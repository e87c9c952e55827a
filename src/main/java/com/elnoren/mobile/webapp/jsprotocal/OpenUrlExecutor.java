/*
 * Turns a page's JSON into WebViewerParams and opens them in a new web viewer activity. Several
 * other action names reuse this by extending the class.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.webapp.ApiInfo;
import com.elnoren.mobile.webapp.WebAppJsonParser;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.ui.WebClient;

/**
 * 在新的网页界面打开页面给出的地址（webUrl、title、toolbarType、postData ...）。
 */
@ApiInfo(name = "CLIENT_OPEN_URL")
public class OpenUrlExecutor extends BaseJsProtocalExecutor {

    public OpenUrlExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        WebViewerParams params = WebAppJsonParser.parseViewerParams(data);
        // Data that does not parse, or that gives no url, opens nothing.
        if (params == null || TextUtils.isEmpty(params.getUrl())) {
            return;
        }
        Intent intent;
        // A useClientTool of 2 picks WebAppCommonViewer; any other value, including 0, picks
        // WebAppViewerActivity.
        if (params.getUseClientTool() == 2) {
            intent = new Intent(activity, WebAppCommonViewer.class);
        } else {
            intent = new Intent(activity, WebAppViewerActivity.class);
        }
        // Both viewers read the same extra, so the choice of viewer changes only the screen class,
        // not the data sent.
        intent.putExtra("webViewerParams", params);
        // 20565: the page's CLIENT_EXIT_LEVEL of more than one level closes this page too (ExitLevelAction).
        ActivityLauncher.startActivityForResult(activity, intent, 20565);
    }
}
