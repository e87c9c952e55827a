/*
 * Contract that each web JS protocol handler meets: handling a page call, receiving activity
 * results and an account binder, checking permissions, and releasing resources.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.content.Intent;

import com.elnoren.mobile.login.ui.AccountService;

public interface WebJsCallback {

    void release();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void setAccountCallback(AccountService.AccountBinder binder);

    boolean checkPermission(String permission);

    void handleCall(String data);
}
