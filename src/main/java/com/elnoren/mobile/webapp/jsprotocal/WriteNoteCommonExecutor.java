/*
 * Opens the note editor, passing the page's title field as the title extra.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写笔记：title 为笔记标题。
 */
@ApiInfo(name = "CLIENT_WRITE_NOTE_COMMON")
public class WriteNoteCommonExecutor extends BaseJsProtocalExecutor {

    public WriteNoteCommonExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    Intent intent = new Intent(activity, CreateNoteActivity.class);
    // A missing title is passed as an empty string rather than left out, so the extra is always
    // present.
    intent.putExtra("title", json.optString("title"));
    startActivity2(intent);
        } catch (JSONException e) {
            // Unparseable data opens no editor and is only logged.
            e.printStackTrace();
        }
    }
}
