/*
 * Opens the topic editor for the CLIENT_WRITE_TOPIC call and returns the new topic to the page.
 * handleCall checks the real-name requirement, builds a Group from the JSON ids and starts
 * TopicEditorActivity for a result under REQUEST_TOPIC. onActivityResult then takes the
 * NewTopicJson string from the returned args bundle and sends it to the page under this protocol
 * name.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.TopicEditorActivity;
import com.elnoren.mobile.login.LoginNameGuard;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.util.StringUtils3;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

@ApiInfo(name = "CLIENT_WRITE_TOPIC")
public class WriteTopicAction extends BaseJsProtocalExecutor {

    public static final int REQUEST_TOPIC = 0xFF89;

    public WriteTopicAction(Activity activity,
                            WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String params) {
        // An empty payload returns before the real-name check runs.
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            boolean checkResult = LoginNameGuard.checkRealNameOrRedirect(activity, false);
            // A false result from the check stops the call without opening the editor.
            if (!checkResult) {
                return;
            }

            JSONObject jsoParam = new JSONObject(params);
            int inputType = jsoParam.optInt("inputType");
            String groupId = jsoParam.optString("GroupId");
            String bbsid = jsoParam.optString("Groupbbsid");
            String flagInfo = jsoParam.optString("flagInfo");

            // Only id and bbsid are set on the Group, which reaches the editor as a parcelable
            // inside the args bundle.
            Group group = new Group();
            group.setId(groupId);
            group.setBbsid(bbsid);

            Intent intent = new Intent(activity, TopicEditorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("from", 1);
            bundle.putInt("inputType", inputType);
            bundle.putParcelable("group", group);
            bundle.putString("flagInfo", flagInfo);
            // The editor gets its settings as a bundle under the args extra, not as top-level
            // extras.
            intent.putExtra("args", bundle);
            intent.putExtra("animType", -1);
            activity.startActivityForResult(intent, REQUEST_TOPIC);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing is sent for a cancelled edit, a missing data intent or args bundle, or an empty
        // NewTopicJson.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_TOPIC) {
            if (data != null) {
                Bundle argBundle = data.getBundleExtra("args");
                if (argBundle != null) {
                    String newTopicJsonStr = argBundle.getString("NewTopicJson");
                    if (!StringUtils3.isEmpty(newTopicJsonStr)) {
                        try {
                            JSONObject topicObject = new JSONObject();
                            // The topic JSON travels as a string value, so the page has to parse
                            // jsonResult itself.
                            topicObject.put("jsonResult", newTopicJsonStr);
                            webClient.sendToJs(protocolName, topicObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

}
