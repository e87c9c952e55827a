/*
 * Handles the CLIENT_ATTACHMENT_SELECTED call from the web page. The JSON array under "message"
 * becomes a list of Attachment objects, which is returned to the calling screen as the
 * "attachmentList" result extra, and then the current activity finishes.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.StringUtils3;
import com.gartetor.ui.WebClient;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 选择附件EXCUTOR
 */
@ApiInfo(name = "CLIENT_ATTACHMENT_SELECTED")
public class AttachmentSelectExecutor extends BaseJsProtocalExecutor {
    public AttachmentSelectExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String param) {
        // Blank input returns without setting a result, so the activity stays open.
        if (StringUtils3.isBlank(param)) return;
        try {
            JSONObject jsonObject = new JSONObject(param);
            //JsonArray Attachment
            Type type = new TypeToken<ArrayList<Attachment>>() {
            }.getType();
            // Gson needs the TypeToken to keep the ArrayList<Attachment> element type. If
            // "message" is missing, optJSONArray returns null and toString throws; the catch below
            // logs it and leaves the activity open with no result.
            ArrayList<Attachment> list = (ArrayList<Attachment>) GsonHelper.getGson().fromJson(jsonObject.optJSONArray("message").toString(), type);
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("attachmentList", list);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
