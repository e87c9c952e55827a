/*
 * Implements the EmailHost callbacks with app services. It builds a recipient array from the
 * stored contacts and uploads a local file to the cloud disk under its extension. It also returns
 * the logged-in user's id, posts a refresh event, and opens the cloud file list so a file can be
 * picked for a result. The methods share no state; each reads what it needs from the Context or
 * from singleton services at call time.
 */
package com.elnoren.mobile.email.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.email.account.EmailHost;
import com.elnoren.mobile.chat.event.RefreshEvent;
import com.elnoren.mobile.clouddisk.CloudDiskIconUtils;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.dao.ContactPersonInfoDao;
import com.elnoren.mobile.login.LoginSession;
import com.gartetor.util.StringUtils3;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailContactProvider implements EmailHost {

    /**
     * Returns null when the DAO returns no list; otherwise it returns an array, possibly empty, of
     * email/name/pinyin objects. Contacts with an empty email are skipped.
     */
    @Override
    public JSONArray loadRecipients(Context context) {
        ContactPersonInfoDao instance = ContactPersonInfoDao.getInstance(context);
        List<ContactPersonInfo> nonDeletedPersons = instance.getNonDeletedPersons();
        JSONArray contactArray = null;
        if (nonDeletedPersons != null) {
            contactArray = new JSONArray();
            // Sorting happens in place, before deduplication, so when two contacts share an email
            // the one that comes first in ContactPersonInfo's natural order is kept. For example,
            // contacts B and A, both using "a@x", yield only A's entry.
            Collections.sort(nonDeletedPersons);
            for (ContactPersonInfo pf : nonDeletedPersons) {
                String em = pf.getEmail();
                if (!TextUtils.isEmpty(em)) {
                    boolean exist = false;
                    // A linear scan over the entries added so far, so the total work grows with
                    // the square of the contact count.
                    for (int i = 0; i < contactArray.length(); i++) {
                        if (TextUtils.equals(contactArray.optJSONObject(i).optString("email"), em)) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        //相同的email只添加一次
                        try {
                            JSONObject value = new JSONObject();
                            value.put("email", pf.getEmail());
                            value.put("name", pf.getName());
                            value.put("fullpinyin", pf.getFullpinyin());
                            value.put("simplepinyin", pf.getSimplepinyin());
                            contactArray.put(value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return contactArray;
    }

    /**
     * Uploads only when the path has an extension in its last segment. The extension is passed
     * without the dot, so "docs/report.pdf" gives "pdf".
     */
    @Override
    public void saveRecipients(Context context, String localPath) {
        if (StringUtils3.isEmpty(localPath)) {
            return;
        }
        String suffix = null;
        // Requiring index > 0 rejects a dot in the first position. For example, ".hidden" has no
        // suffix and is not uploaded. A dot in a directory name, as in "a.b/file", gives no suffix.
        int index = localPath.lastIndexOf('.');
        if (index > 0 && index > localPath.lastIndexOf('/')) {
            suffix = localPath.substring(index + 1);
        }
        // A trailing dot, as in "notes.", leaves an empty suffix here, and nothing is uploaded.
        if (StringUtils3.isEmpty(suffix)) {
            return;
        }
        CloudDiskIconUtils.uploadLocalFile(context, localPath, suffix);
    }

    /**
     * Chains without null checks, so a logged-in session with a non-null user is required.
     */
    @Override
    public String readRecipients(Context context) {
        return LoginSession.getInstance(context)
                .getUser()
                .getId();
    }

    /**
     * Every subscriber registered on the default EventBus for RefreshEvent receives this fresh
     * event.
     */
    @Override
    public void refresh() {
        EventBus.getDefault().post(new RefreshEvent());
    }

    /**
     * Passes editMode and comeFrom inside a Bundle stored under "args". The chosen result comes
     * back to the activity's onActivityResult with the given request code.
     */
    @Override
    public void handleActivity(Activity activity, int request) {
        Intent intent = new Intent(activity, CloudFileListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("editMode", 1);
        bundle.putInt("comeFrom", 1);
        intent.putExtra("args", bundle);
        activity.startActivityForResult(intent, request);
    }
}
