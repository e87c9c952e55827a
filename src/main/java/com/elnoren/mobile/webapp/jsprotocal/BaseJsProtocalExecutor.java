/*
 * Base for handlers of one named JavaScript bridge call from a web page; the name is taken from
 * the ApiInfo annotation on the subclass. checkPermission accepts only a call name equal to that
 * name, and the subclass's handleCall receives the call's parameter. Subclasses answer the page
 * through triggerJs, which runs a jsBridge.trigger script in the WebClient. Activities launched
 * with a tracked request code have their result routed back through handleActivityResult to
 * onActivityResult. After release, the activity, client and account callback are null, so
 * triggerJs does nothing and helpers that use activity cannot run.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.webapp.ApiInfo;
import com.elnoren.mobile.webapp.WebAppListener;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.ui.WebClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * webApp协议调用基础类
 * 
 */
public abstract class BaseJsProtocalExecutor implements WebJsCallback {
    protected static final int MAX_SEEN_KEYS = 256;
    protected String protocolName = "";
    protected WebClient webClient;
    protected Activity activity;
    protected WebViewerParams viewerParams;
    protected WebAppListener listener;
    private WebAppViewerFragment viewerFragment;

    public BaseJsProtocalExecutor(Activity packageContext, WebClient webClient) {
        this.activity = packageContext;
        this.webClient = webClient;

        // A subclass without ApiInfo keeps an empty name, which checkPermission always rejects,
        // unless setProtocolName is called.
        final ApiInfo apiInfo = getClass().getAnnotation(ApiInfo.class);

        if (apiInfo != null) {
            protocolName = apiInfo.name();
        }
    }

    @Override
    public boolean checkPermission(String functionName) {
        if (TextUtils.isEmpty(getProtocolName()) || TextUtils.isEmpty(functionName)) {
            return false;
        }

        // Exact, case-sensitive match against the protocol name.
        return getProtocolName().equals(functionName);
    }

    public void setProtocolName(String protocolName) {
        this.protocolName = protocolName;
    }

    /**
     * Request codes of launched activities still awaiting a result. The same code may appear more
     * than once.
     */
    private List<Integer> requestCodes = new ArrayList<Integer>();

    /**
     * @return 如果处理了返回true,没处理返回false
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the first matching entry is removed, so each launch is answered once. A code not
        // registered here returns false.
        for (Iterator<Integer> iter = requestCodes.iterator(); iter.hasNext();) {
            int code = iter.next();
            if (code == requestCode) {
                iter.remove();
                onActivityResult(requestCode, resultCode, data);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public abstract void handleCall(String param);

    @Override
    public void release() {
        // 此处赋值为空以为着此对象,什么都不能干了
        activity = null;
        webClient = null;
        accountCallback = null;
    }

    public void onHide() {

    }

    public void onShow() {

    }

    public String getProtocolName() {
        return protocolName;
    }

    public Activity getActivity() {
        return activity;
    }

    protected View view;
    protected AccountService.AccountBinder accountCallback;

    @Override
    public void setAccountCallback(AccountService.AccountBinder callback) {
        this.accountCallback = callback;

    }

    public void setView(View view) {
        this.view = view;

    }

    public void setViewerParams(WebViewerParams params) {
        this.viewerParams = params;
    }

    /**
     * 直接触发某个事件
     */
    public void triggerEvent(String jsonParams) {
        triggerJs(getProtocolName(), jsonParams);

    }

    /**
     * 触发某一个协议的事件
     */
    public void triggerJs(String protocalName, String args) {
        // The name is quoted, but args is inserted as is, so it must already be a JavaScript
        // expression such as JSON text. For example, triggerJs("X", "{\"a\":1}") runs
        // jsBridge.trigger('X', {"a":1}), and null args become null.
        final String script = String.format("jsBridge.trigger('%s', %s)", protocalName, args);
        if (webClient != null) {
            webClient.executeJs(script);
        }
    }

    /**
     * 用于监听事件的key
     */
    protected ArrayList<String> seenKeys = new ArrayList<String>();

    /**
     * 注册一个监听事件的key
     */
    public int registerKey(String key) {
        // key must not be null. A key already present returns 257 and is not added again. A new
        // key is appended and the new list size is returned, so the first key gives 1 and the
        // second gives 2.
        for (Iterator<String> iterator = seenKeys.iterator(); iterator.hasNext();) {
            String k = iterator.next();
            // 防止重复KEY
            if (key.equals(k)) {
                return 257;
            }
        }
        // 标记为已被添加
        seenKeys.add(key);
        return seenKeys.size();
    }

    public void setListener(WebAppListener listener) {
        this.listener = listener;
    }

    protected void hideKeyboard() {
        // Needs activity, so it cannot run after release. The keyboard is hidden only when some
        // view holds focus.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    protected void startActivity2(Intent it) {
        ActivityLauncher.startActivity(activity, it);
    }

    protected void startActivityWithCode(Intent it, int resultId) {
        if (it != null) {
            // The code is recorded before launch so handleActivityResult can match the result. A
            // null intent records nothing.
            requestCodes.add(resultId);
            ActivityLauncher.startActivityForResult(activity, it, resultId);
        }
    }

    /**
     * Same as startActivityWithCode, but launches through the activity directly instead of
     * ActivityLauncher.
     */
    protected void startActivityForResultTracked(Intent it, int requestCode) {
        if (it != null) {
            requestCodes.add(requestCode);
            activity.startActivityForResult(it, requestCode);
        }
    }

    public WebAppViewerFragment getViewerFragment() {
        return viewerFragment;
    }

    public void setViewerFragment(WebAppViewerFragment viewerFragment) {
        this.viewerFragment = viewerFragment;
    }
}
