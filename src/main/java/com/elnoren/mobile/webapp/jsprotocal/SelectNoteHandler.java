/*
 * Opens the note picker in choice mode for the page. When the user returns with notes, they go
 * back to the page's callback for this protocol as JSON. onActivityResult matches
 * REQUEST_SELECT_NOTE and RESULT_OK, builds a name-and-link entry per note, and invokes the
 * JavaScript callback named by protocolName.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.ui.NoteSearchFragment;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 笔记
 */
@ApiInfo(name = "CLIENT_SELECT_NOTE")
public class SelectNoteHandler extends BaseJsProtocalExecutor {
    private static final String KEY_LINK = "link";
    private static final String KEY_NAME = "name";
    /**
     * Because + binds tighter than &, the code is (hash + 1) masked to its low 16 bits, a value
     * from 0 to 65535.
     */
    public static final int REQUEST_SELECT_NOTE = "CLIENT_SELECT_NOTE".hashCode() + 1 & 0xffff;

    public SelectNoteHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        Intent intent = new Intent(activity, NoteSearchFragment.class);
        intent.putExtra("choiceModel", true);
        intent.putExtra(Constants.EXTRA_FROM, Constants.CODE_32);
        startActivityWithCode(intent, REQUEST_SELECT_NOTE);
        
    }

    /**
     * Returns {"selectInfo": "<array text>"}, where the array is stored as a string rather than a
     * nested array, so the value is JSON text inside a string. The link is built from each note's
     * cid. A null or empty list returns an empty string, which is still passed to the callback.
     */
    private String buildNoteSelectionJson(List<Note> notes) {
        if (notes != null && !notes.isEmpty()) {
            JSONObject jObj = new JSONObject();
            JSONArray jArray = new JSONArray();

            try {
                for (Note note : notes) {
                    JSONObject item = new JSONObject();
                    item.put(KEY_NAME, note.getNoteTitle(activity));
                    item.put(KEY_LINK, String.format("https://notes.example/share/note/%s/note_detail?from=special",
                                    note.getCid()));
                    jArray.put(item);
                }
                jObj.put("selectInfo", jArray.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return jObj.toString();
        }

        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_NOTE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                List<Note> selectedFileList = data.getParcelableArrayListExtra("listSelectedNote");
                String jsonStr = buildNoteSelectionJson(selectedFileList);
                webClient.invokeJsCallback(protocolName, jsonStr);
            }
        }
    }
}
