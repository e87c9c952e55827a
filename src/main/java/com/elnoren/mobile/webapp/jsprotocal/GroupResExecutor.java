/*
 * Opens a group's resource screen, passing the "GroupId" and "Groupbbsid" strings from the JSON to
 * GroupNavigator with a fixed last argument of 0; bad JSON is caught and printed.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

@ApiInfo(name = "CLIENT_OPEN_GROUPRES")
public class GroupResExecutor extends BaseJsProtocalExecutor {

    public GroupResExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String jsonParams) {
        try {
            JSONObject json = new JSONObject(jsonParams);
            // Keys match only with this exact case; a missing key gives an empty string, which is
            // still passed on.
            String groupbbsid = json.optString("Groupbbsid");
            String groupid = json.optString("GroupId");

            GroupNavigator.openGroupRes(activity, groupid, groupbbsid, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
