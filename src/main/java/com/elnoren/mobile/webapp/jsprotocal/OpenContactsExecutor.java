/*
 * Opens the contacts screen when a page asks; no parameters are read.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import com.elnoren.mobile.contacts.ui.SystemContactsActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

/**
 * 打开通讯录。
 */
@ApiInfo(name = "CLIENT_OPEN_CONTACTS")
public class OpenContactsExecutor extends BaseJsProtocalExecutor {

    public OpenContactsExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        // The data string is ignored, so any payload, even malformed JSON, opens the screen.
        startActivity2(new Intent(activity, SystemContactsActivity.class));
    }
}
