/*
 * Opens the native topic body screen from a page's topicId and groupId. Each value is wrapped in a
 * model object and placed in an args Bundle.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开话题详情：topicId 和话题所在小组的 groupId。
 */
@ApiInfo(name = "CLIENT_OPEN_TOPIC")
public class OpenTopicExecutor extends BaseJsProtocalExecutor {

    public OpenTopicExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    Topic topic = new Topic();
    // optInt yields 0 when topicId is missing or not a number, so such a call opens topic id 0.
    topic.setId(json.optInt("topicId"));
    Bundle args = new Bundle();
    args.putParcelable("topic", topic);
    Group group = new Group();
    // A missing groupId becomes an empty string on the Group.
    group.setId(json.optString("groupId"));
    args.putParcelable("groupInfo", group);
    Intent intent = new Intent(activity, TopicBodyActivity.class);
    // Both objects go in as Parcelables inside the single args extra.
    intent.putExtra("args", args);
    startActivity2(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
