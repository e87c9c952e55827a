/*
 * Opens WebAppViewerActivity with the given message as the page URL and the title unused. The
 * client-tool flag is set to 1, and the parameters travel as the "webViewerParams" extra.
 */
package com.elnoren.mobile.book.webopen;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.reserveseat.model.MessageDisplayer;

/**************用于依据URL参数，打开WebAPPViewerActivity*****************
 */
public class WebAppOpener implements MessageDisplayer {

    @Override
    public void showMessage(Context context, String title, String message) {
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(message);
        webViewerParams.setUseClientTool(1);
        intent.putExtra("webViewerParams", webViewerParams);
        context.startActivity(intent);
    }

}
