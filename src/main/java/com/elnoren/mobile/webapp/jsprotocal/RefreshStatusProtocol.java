/*
 * Forwards the page's "status" integer to the course-list manager singleton, which refreshes its
 * course list fragment; nothing is sent back to the page.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.webapp.ApiInfo;
import com.elnoren.mobile.webapp.ui.CardRefusCourseListManager;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

@ApiInfo(name = "CLIENT_REFRESH_STATUS")
public class RefreshStatusProtocol extends BaseJsProtocalExecutor {
    public RefreshStatusProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handleCall(String data) {
        try {
            final JSONObject object = new JSONObject(data);
            // A missing status reads as 0. A malformed or null payload is caught below, and
            // nothing happens.
            final int status = object.optInt("status");
            CardRefusCourseListManager.getInstance().refreshCourseListFragment(status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
