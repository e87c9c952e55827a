/*
 * Opens the native chat screen for the chatid a page sends, choosing between a group chat and a
 * one-to-one chat.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开聊天：chatid 为对方用户名或群名，isGroup 为 1 时是群聊。
 */
@ApiInfo(name = "CLIENT_OPEN_CHAT")
public class OpenChatExecutor extends BaseJsProtocalExecutor {

    public OpenChatExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    String chatId = json.optString("chatid");
    // No chatid means nothing is opened.
    if (TextUtils.isEmpty(chatId)) {
        return;
    }
    Intent intent = new Intent(activity, ChattingActivity.class);
    // The choice rests on length alone: a 13-character chatid is sent as imGroupName, a
    // 12-character one as imUsername.
    if (chatId.length() >= 13) { // a group's id, as SendAffairExecutor tells a page's chatid apart
        intent.putExtra("imGroupName", chatId);
    } else {
        intent.putExtra("imUsername", chatId);
    }
    startActivity2(intent);
        } catch (JSONException e) {
            // Malformed JSON is only printed, and the page gets no reply.
            e.printStackTrace();
        }
    }
}
