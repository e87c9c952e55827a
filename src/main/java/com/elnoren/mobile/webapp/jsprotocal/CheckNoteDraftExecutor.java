/*
 * Opens the note editor with extras asking it to save and read back a draft, ignoring the call's
 * data.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

/**
 * 打开写笔记界面并读出未发出的笔记草稿。
 */
@ApiInfo(name = "CLIENT_NOTE_CHECK_DRAFT")
public class CheckNoteDraftExecutor extends BaseJsProtocalExecutor {

    public CheckNoteDraftExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        Intent intent = new Intent(activity, CreateNoteActivity.class);
        intent.putExtra("isSaveDraft", true);
        intent.putExtra("isReadNoteDraft", true);
        // No onActivityResult is overridden here, so nothing is reported back to the page.
        startActivity2(intent);
    }
}
