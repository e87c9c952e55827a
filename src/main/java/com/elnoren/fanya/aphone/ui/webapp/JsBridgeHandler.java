/*
 * Base for named bridges between native code and page JavaScript. Subclasses supply a name and
 * onMessage, and matchesName routes calls by that name. sendToJs pushes data back by running
 * jsBridge.trigger in the WebView. After release, sendToJs does nothing.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;

public abstract class JsBridgeHandler implements JsBridge {
    protected static final int MAX_SIZE = 256;

    protected Activity activity;
    protected WebView webView;
    protected String name = "";

    protected ArrayList<String> registeredKeys = new ArrayList<>();


    public JsBridgeHandler(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public boolean matchesName(String name) {
        // An empty name on either side never matches, so a handler that keeps the default empty
        // name receives nothing.
        if(TextUtils.isEmpty(getName()) || TextUtils.isEmpty(name)) return false;
        return getName().equals(name);
    }

    @Override
    public void release() {
        activity = null;
        webView = null;
    }

    @Override
    public abstract void onMessage(String data);

    public String getName() {
        return name;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public Activity getActivity() {
        return activity;
    }

    public void sendToJs(String data) {
        String bridgeName = getName();
        triggerJs(bridgeName, data);
    }

    public void triggerJs(String bridgeName, String data) {
        StringBuilder builder = new StringBuilder();
        builder.append("jsBridge.trigger('");
        builder.append(bridgeName);
        builder.append("', ");
        // data is inserted as raw JavaScript and must already be a valid expression;
        // triggerJs("x", "{\"a\":1}") runs javascript:jsBridge.trigger('x', {"a":1}).
        builder.append(data);
        builder.append(")");
        String sCallBack = builder.toString();
        if (webView != null) {
            webView.loadUrl("javascript:" + sCallBack);
        }
    }

    /**
     * A new tag gets its 1-based position in registeredKeys (first tag 1, second tag 2). A tag
     * that is already registered gets MAX_SIZE + 1, which is 257.
     */
    public int registerId(String tag) {
        for (String registeredKey : registeredKeys) {
            if (tag.equals(registeredKey)) {
                return MAX_SIZE + 1;
            }
        }
        registeredKeys.add(tag);
        return registeredKeys.size();
    }
}
