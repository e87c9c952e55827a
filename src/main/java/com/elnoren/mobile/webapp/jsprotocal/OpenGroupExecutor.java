/*
 * Forwards a page's request to open a group to GroupNavigator, with the group id, forum id and
 * name from the JSON data.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开小组：GroupId、Groupbbsid、name。
 */
@ApiInfo(name = "CLIENT_OPEN_GROUP")
public class OpenGroupExecutor extends BaseJsProtocalExecutor {

    public OpenGroupExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    // Each missing field is passed as an empty string; no field is required here.
    GroupNavigator.open(activity, json.optString("GroupId"), json.optString("Groupbbsid"), json.optString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
