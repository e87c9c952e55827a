/*
 * Opens a shared note list for a notebook the page names, with no network fetch. The JSON's
 * "noteBookCid" and "noteBookName" go straight into extras for ShareNoteListActivity. Rapid repeat
 * calls, blank input and a missing or empty cid open nothing; bad JSON is printed and dropped.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONException;
import org.json.JSONObject;

@ApiInfo(name = "CLIENT_OPEN_NOTE_FOLDER")
public class NoteFolderExecutor extends BaseJsProtocalExecutor {

    public NoteFolderExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String jsonParams) {
        if (CommonUtils.isFastClick() || StringUtils3.isBlank(jsonParams)) {
            return;
        }

        try {
            final JSONObject json = new JSONObject(jsonParams);
            String noteBookCid = json.optString("noteBookCid");
            // The name is optional; when it is absent optString gives an empty string, which is
            // still passed along.
            String noteBookName = json.optString("noteBookName");
            if (!StringUtils3.isEmpty(noteBookCid))
                openNoteFolder(noteBookCid, noteBookName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the cid and name as plain strings rather than a NoteBook object, and sets no
     * EXTRA_FROM.
     */
    private void openNoteFolder(final String noteBookCid, final String noteBookName) {
        Intent intent = new Intent(activity, ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", noteBookCid);
        intent.putExtra("noteBookName", noteBookName);
        activity.startActivity(intent);
    }
}
