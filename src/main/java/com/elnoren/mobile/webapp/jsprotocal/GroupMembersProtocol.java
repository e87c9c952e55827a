/*
 * Answers the page's request for an IM group's member list. handleCall reads "groupid" and runs an
 * AsyncTask on the shared chat executor. The background step returns the members of the locally
 * known group if it has any. Otherwise it fetches the group, saves it and returns its members.
 * onPostExecute then sends the group id and the members to the page as JSON through the JS
 * callback.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.os.AsyncTask;

import com.elnoren.mobile.chat.manager.ChatGroupHelper;
import com.elnoren.mobile.common.ChatExecutors;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.util.StringUtils3;
import com.gartetor.ui.WebClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ApiInfo(name = "CLIENT_GET_IMGROUP_PERSONS")
public class GroupMembersProtocol extends BaseJsProtocalExecutor {

    /**
     * Static, so every instance queues its lookups on the same executor from ChatExecutors.
     */
    private static Executor executor = ChatExecutors.getExecutor();

    public GroupMembersProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        if (StringUtils3.isBlank(data)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            // The request key is lower-case "groupid"; a blank value ends the call with no answer.
            final String groupId = object.optString("groupid");
            if (StringUtils3.isBlank(groupId)) return;
            new AsyncTask<Void, Void, List<String>>() {
                @Override
                protected List<String> doInBackground(Void... params) {
                    EMGroup group = ChatGroupHelper.getGroup(groupId);
                    // A cached group with a null or empty member list is not used; the code falls
                    // through to fetch the group instead.
                    if (group != null) {
                        List<String> members = group.getMembers();
                        if (members != null && !members.isEmpty()) {
                            return members;
                        }
                    }
                    // If the fetch throws HyphenateException, the task returns null, and that null
                    // list reaches onMembersLoaded.
                    try {
                        group = ChatGroupHelper.fetchGroup(groupId);
                        ChatGroupHelper.saveGroup(group);
                        return group.getMembers();

                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }

                    return null;

                }
                @Override
                protected void onPostExecute(List<String> memberlist) {
                    onMembersLoaded(memberlist);
                }
                protected void onMembersLoaded(List<String> memberlist) {
                    // Runs on the main thread after the task finishes, and skips the answer when
                    // the page or the host activity is gone.
                    if (webClient == null || getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    JSONObject object = new JSONObject();
                    try {
                        // The reply carries the id under the key "grouid" and the member list
                        // under "users".
                        object.put("grouid", groupId);
                        object.put("users", new JSONArray(memberlist));
                        final String params = object.toString();
                        webClient.executeJsCallback(protocolName, params);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.executeOnExecutor(executor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
