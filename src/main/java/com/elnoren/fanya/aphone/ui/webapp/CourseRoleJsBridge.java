package com.elnoren.fanya.aphone.ui.webapp;

import android.app.Activity;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * CLIENT_COURSE_ROLE: answers the page with the role the course is opened in ("teacher" or
 * "student", the comeFrom of the screen).
 */
public class CourseRoleJsBridge extends JsBridgeHandler {

    private String comeFrom;

    public CourseRoleJsBridge(Activity activity, WebView webView, String comeFrom) {
        super(activity, webView);
        name = "CLIENT_COURSE_ROLE";
        this.comeFrom = comeFrom;
    }

    @Override
    public void onMessage(String data) {
        sendToJs(JSONObject.quote(comeFrom == null ? "" : comeFrom));
    }
}
