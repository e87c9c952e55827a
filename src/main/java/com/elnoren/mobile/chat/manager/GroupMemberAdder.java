/*
 * Adds the selected persons to a chat group and reports back on the main thread. addToGroup runs
 * the whole job in an AsyncTask: it collects the uids of selPersonInfo.list_person, asks the IM
 * server to add them, fetches the group again, and stores its member list through ChatGroupHelper.
 * The TaskCallback2 then gets the TData carrying the refreshed group.
 */
package com.elnoren.mobile.chat.manager;

import android.app.Activity;
import android.os.AsyncTask;

import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.gartetor.task.TaskCallback2;
import com.gartetor.to.TData;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds the selected persons to a chat group on the IM server, keeps the new member list, and
 * hands the callback a TData whose result is 1 on success, 0 with the error otherwise.
 */
public class GroupMemberAdder {
    private Activity activity;
    private SelPersonInfo selPersonInfo;
    private TaskCallback2 callback;

    public GroupMemberAdder(Activity activity, SelPersonInfo selPersonInfo, TaskCallback2 callback) {
        this.activity = activity;
        this.selPersonInfo = selPersonInfo;
        this.callback = callback;
    }

    public void addToGroup(final String groupId) {
        // The server calls block, so they run in doInBackground. onPostExecute hands the result to
        // the callback on the main thread.
        new AsyncTask<Void, Void, TData<EMGroup>>() {
            @Override
            protected TData<EMGroup> doInBackground(Void... params) {
                TData<EMGroup> result = new TData<EMGroup>();
                List<String> uids = new ArrayList<String>();
                for (ContactPersonInfo person : selPersonInfo.list_person) {
                    uids.add(person.getUid());
                }
                try {
                    // With nobody selected the add call is skipped, but the group is still fetched
                    // and saved. The callback then gets result 1 with the current group.
                    if (!uids.isEmpty()) {
                        EMClient.getInstance().groupManager().addUsersToGroup(groupId,
                                uids.toArray(new String[uids.size()]));
                    }
                    // The group is fetched from the server after the add, so the saved member list
                    // and the returned group include the new members.
                    EMGroup group = ChatGroupHelper.fetchGroup(groupId);
                    ChatGroupHelper.saveGroup(group);
                    result.setResult(1);
                    result.setData(group);
                } catch (HyphenateException e) {
                    result.setResult(0);
                    result.setErrorMsg(e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(TData<EMGroup> result) {
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }
        }.execute();
    }
}
