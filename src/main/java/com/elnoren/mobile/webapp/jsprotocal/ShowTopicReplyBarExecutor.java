/*
 * Shows a reply dialog with a text field hinted from the page's hint field. On OK, the trimmed
 * text is sent back to the page as {"content": ...} through triggerEvent, while cancel sends
 * nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复输入框；发送后把回复内容交给页面：{"content": "..."}。也响应 CLIENT_TRIGGER_REPLY_INPUT。
 */
@ApiInfo(name = "CLIENT_SHOW_TOPIC_REPLY_BAR")
public class ShowTopicReplyBarExecutor extends BaseJsProtocalExecutor {

    public ShowTopicReplyBarExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    // Unlike the search dialog, this field is not set to single-line, so a reply can span several
    // lines.
    final EditText input = new EditText(activity);
    input.setHint(json.optString("hint"));
    new AlertDialog.Builder(activity)
            .setView(input)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Trimming means a reply of only spaces or newlines, such as "  \n", counts as
                    // empty, and the return below sends no event even though the dialog still
                    // closes.
                    String content = input.getText().toString().trim();
                    if (content.length() == 0) {
                        return;
                    }
                    try {
                        JSONObject result = new JSONObject();
                        result.put("content", content);
                        triggerEvent(result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .show();
        } catch (JSONException e) {
            // Unparseable call data means no dialog is shown.
            e.printStackTrace();
        }
    }
}
