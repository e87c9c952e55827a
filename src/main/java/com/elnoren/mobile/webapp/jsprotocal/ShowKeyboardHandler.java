/*
 * Raises the soft keyboard over the web view when the page asks, unless the host activity is
 * finishing.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.util.ActivityUtils;
import com.gartetor.ui.WebClient;

/**
 * 显示键盘
 */
@ApiInfo(name = "CLIENT_SHOW_KEYBOARD")
public class ShowKeyboardHandler extends BaseJsProtocalExecutor {


    public ShowKeyboardHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        if (!ActivityUtils.isFinishing(getActivity())) {
            InputMethodManager inputManager =
                    (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            View webView = webClient.getWebView();
            // showSoftInput acts on the focused view, so the web view is made focusable and given
            // focus before the request.
            webView.setFocusable(true);
            webView.requestFocus();
            // SHOW_IMPLICIT asks for the keyboard without forcing it, which lets the system
            // decline.
            inputManager.showSoftInput(webView, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
