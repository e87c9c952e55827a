/*
 * Handles a web page's request to add people to an IM group. It reads "groupId" from the JSON
 * payload and runs a GroupMemberAdder for that group. When the adder reports back, it opens
 * ChattingActivity on success and passes the result and error message to the page through the
 * protocol's JS callback. A blank group id or malformed JSON is answered at once with result 0.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.chat.manager.GroupMemberAdder;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.util.StringUtils3;
import com.gartetor.to.TData;
import com.gartetor.task.TaskCallback2;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@ApiInfo(name = "CLIENT_IM_ADD_PERSON_TO_GROUP")
public class AddGroupPersonProtocol extends BaseJsProtocalExecutor {
    public AddGroupPersonProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {


            JSONObject object = new JSONObject(data);
            final String groupId = object.optString("groupId");
            // isBlank also rejects a whitespace-only id. Throwing here sends the case into the
            // catch below, so the page still gets result 0 instead of no answer.
            if (StringUtils3.isBlank(groupId)) {
                throw new Exception("groupId is null");
            }

            // The application context is kept for starting ChattingActivity later, which is why
            // that intent needs FLAG_ACTIVITY_NEW_TASK.
            final Context context = activity.getApplicationContext();

            GroupMemberAdder adder = new GroupMemberAdder(activity, new SelPersonInfo(), new TaskCallback2() {
                @Override
                public void onPostExecute(Object result) {
                    // The adder reports asynchronously; if the page or the host activity has gone
                    // by then, nothing is opened or sent.
                    if (webClient == null || getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    TData tData = (TData) result;
                    // Only a result of 1 opens the chat, but every result is still passed back to
                    // the page below.
                    if (tData.getResult() == 1) {
                        Intent intent = new Intent(context, ChattingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("imGroupName", groupId);
                        context.startActivity(intent);
                    }
                    JSONObject object = new JSONObject();
                    try {
                        object.put("result", tData.getResult());
                        object.put("errorMsg", tData.getErrorMsg());
                        webClient.executeJsCallback(protocolName, object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            });
            adder.addToGroup(groupId);


        } catch (Exception e) {
            e.printStackTrace();
            JSONObject object = new JSONObject();
            try {
                // This path sends only "result", with no "errorMsg" key.
                object.put("result", 0);
                webClient.executeJsCallback(protocolName, object.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

    }
}
