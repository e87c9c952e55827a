/*
 * Returns to the main tab screen with its home tab selected, asking the system to close the
 * activities stacked above it.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

/**
 * 回到客户端首页（主界面），关闭其上的网页界面。
 */
@ApiInfo(name = "CLIENT_BACK_HOME")
public class BackHomeExecutor extends BaseJsProtocalExecutor {

    public BackHomeExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        Intent intent = new Intent(activity, MainTabActivity.class);
        // CLEAR_TOP removes the web screens above an existing main screen, and SINGLE_TOP reuses
        // that instance instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("tabTag", MainTabActivity.TAB_HOME); // 首页, whichever tab the page was opened from
        activity.startActivity(intent);
    }
}
