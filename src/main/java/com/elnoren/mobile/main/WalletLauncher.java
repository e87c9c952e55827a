/*
 * Opens the barcode scanner or the wallet web page from an activity. openScanner and
 * isScanResultOk share request code 991, so a scan counts as successful only when the activity's
 * result arrives for that code with RESULT_OK.
 */
package com.elnoren.mobile.main;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.google.zxing.client.android.CaptureActivity2;

public class WalletLauncher {

    /**
     * Resolved once, when the class is initialised.
     */
    private static final String walletUrl = ApiUrls.getWalletUrl();

    public static void openScanner(Activity activity) {
        Intent intent = new Intent(activity, CaptureActivity2.class);
        intent.putExtra("use_defualt_isbn_activity", true);
        activity.startActivityForResult(intent, 991);
        activity.overridePendingTransition(R.anim.slide_in_bottom,R.anim.alpha_out);
    }

    public static void openWallet(Activity activity){
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(0);
        // The current time in milliseconds is added as _st, so each opening requests a different
        // URL.
        String url = walletUrl+"?_st="+System.currentTimeMillis();
        params.setUrl(url);
        params.setTitle("钱包");
        // The later call wins, so the viewer gets 1.
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    public static boolean isScanResultOk(int requestCode, int resultCode, Intent data) {
        if(requestCode == 991){
            return resultCode == Activity.RESULT_OK;
        }
        return false;
    }

}
