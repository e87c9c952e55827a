/*
 * Opens CreateTopicActivity to edit an existing topic comment named by the page, then asks the
 * page to refresh when the edit succeeds. handleCall packs the topic id and a Group holding the
 * group and bbs ids into an "args" bundle. It starts the activity with REQUEST_CODE_TOPIC_EDIT.
 * onActivityResult matches that code and dispatches CLIENT_REFRESH_EVENT on RESULT_OK only.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图文评论的修改
 */
@ApiInfo(name = "CLIENT_RESCOMMENT_EDIT")
public class ResourceCommentEditExecutor extends BaseJsProtocalExecutor {

    public ResourceCommentEditExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String param) {
        if (param == null) return;
        try {
            JSONObject jsonObject = new JSONObject(param);
            // The JSON keys differ in case (TopicId, groupid, Groupbbsid) and are read exactly as
            // written. A missing key gives an empty string, not null.
            String topicId = jsonObject.optString("TopicId");//帖子id
            String groupId = jsonObject.optString("groupid");//小组id
            String bbs_id = jsonObject.optString("Groupbbsid");
            Group group = new Group();
            group.setBbsid(bbs_id);
            group.setId(groupId);
            Intent intent = new Intent(activity, CreateTopicActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("topicId", topicId);
            bundle.putParcelable("groupInfo", group);
            bundle.putInt("from", 2);
            intent.putExtra("args", bundle);
            // Started from the activity, so the result arrives through the activity's callback. A
            // cancelled edit triggers no refresh.
            activity.startActivityForResult(intent, REQUEST_CODE_TOPIC_EDIT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static final int REQUEST_CODE_TOPIC_EDIT = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_TOPIC_EDIT) {
            webClient.dispatchEvent("CLIENT_REFRESH_EVENT");
            return;
        }
    }
}
