/*
 * Opens a resource described by the page's JSON, and resumes opening it after a login if one was
 * needed. handleCall parses the JSON through ResourceParser and sets the page's current URL as
 * referer. It then hands the resource to a new ResourceOpener that shares the account callback.
 * loginListener is registered on that callback, so a completed unit and user choice calls reopen
 * on the latest opener. onActivityResult clears the opener when the login request ends without
 * RESULT_OK. release removes the listener before the base class releases.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.login.LoginResult;
import com.elnoren.mobile.login.ui.UnitSelectListener;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ResourceParser;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * jsProtocal执行类
 */
@ApiInfo(name = "CLIENT_OPEN_RES")
public class ResOpenExecutor extends BaseJsProtocalExecutor {

    public ResOpenExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * One listener per executor; it reads resourceTask when the callback fires, so it acts on the
     * opener from the most recent call.
     */
    private UnitSelectListener loginListener = new UnitSelectListener() {

        @Override
        public void onUnitUserSelected(UnitInfo unit, UserInfo user) {
            //接管登陆后的操作
            if (resourceTask != null){
                resourceTask.reopen();
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onLoginResult(LoginResult result) {

        }
    };
    /**
     * Replaced on every call, so only the last resource requested can be reopened after a login.
     */
    private ResourceOpener resourceTask;

    @Override
    public void handleCall(String jsonParams) {
        //去除重复点击
        if (CommonUtils.isFastClick(protocolName)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonParams);
            Resource resource = ResourceParser.parse(json);
            resourceTask = new ResourceOpener(activity);
            if (accountCallback != null) {
                accountCallback.addLoginListener(loginListener);
            }
            resourceTask.setAccountCallback(accountCallback);
            // The referer is read from the WebView when the call arrives, so it is the URL of the
            // page that made the call.
            resource.setReferer(webClient.getWebView().getUrl());
            resourceTask.open(resource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // a login screen left with Back drops the resource that waited for it, so a later login does not open it
        if (requestCode == ResourceOpener.REQUEST_LOGIN && resultCode != Activity.RESULT_OK) {
            resourceTask = null;
        }
    }

    @Override
    public void release() {
        // Removing the listener here stops a later login from reopening a resource after this
        // executor is released.
        if (accountCallback != null && loginListener != null) {
            accountCallback.removeLoginListener(loginListener);
        }
        super.release();
    }
}
