/*
 * Opens the topic editor for a group, passing the group id and forum id that a page sends inside
 * an args Bundle.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.elnoren.mobile.group.ui.TopicEditorActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在小组里写话题：GroupId、Groupbbsid。
 */
@ApiInfo(name = "CLIENT_OPEN_CREATE_TOPIC")
public class OpenCreateTopicExecutor extends BaseJsProtocalExecutor {

    public OpenCreateTopicExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    Bundle args = new Bundle();
    // A missing GroupId or Groupbbsid becomes an empty string; nothing here checks them before the
    // editor opens.
    args.putString("groupId", json.optString("GroupId"));
    args.putString("bbsid", json.optString("Groupbbsid"));
    // inputType is always 0 for topics started from a page.
    args.putInt("inputType", 0);
    Intent intent = new Intent(activity, TopicEditorActivity.class);
    // The values travel as one Bundle under the extra key args rather than as separate extras.
    intent.putExtra("args", args);
    startActivity2(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
