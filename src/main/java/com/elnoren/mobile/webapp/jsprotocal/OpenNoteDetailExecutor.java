/*
 * Opens the native note screen for the noteId a page sends.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开笔记详情：noteId。
 */
@ApiInfo(name = "CLIENT_OPEN_NOTE_DETAIL")
public class OpenNoteDetailExecutor extends BaseJsProtocalExecutor {

    public OpenNoteDetailExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    String noteId = json.optString("noteId");
    // An absent or empty noteId opens nothing.
    if (TextUtils.isEmpty(noteId)) {
        return;
    }
    Intent intent = new Intent(activity, ShowNoteActivity.class);
    // The id is passed as a string under the extra key noteId.
    intent.putExtra("noteId", noteId);
    startActivity2(intent);
        } catch (JSONException e) {
            // A payload that is not a JSON object is printed and otherwise ignored.
            e.printStackTrace();
        }
    }
}
