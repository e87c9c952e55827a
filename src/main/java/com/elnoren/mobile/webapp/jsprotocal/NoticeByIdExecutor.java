/*
 * Opens the body of a notice. "NoticeID" and "ClazzId" are read as ints from the JSON and passed
 * as "noticeId" and "clazzId" to NoticeBodyActivity. Empty input, bad JSON, or a notice id of 0,
 * which is also what a missing key reads as, opens nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@ApiInfo(name = "CLIENT_OPEN_NOTICE_BYID")
public class NoticeByIdExecutor extends BaseJsProtocalExecutor {

    public NoticeByIdExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String jsonParams) {
        openNotice(jsonParams);
    }

    private void openNotice(String arg) {
        if (TextUtils.isEmpty(arg)) return;

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(arg);
            int noticeId = jsonObject.optInt("NoticeID");
            // A missing class id reads as 0 and is still passed on; only the notice id is
            // required.
            int clazzId = jsonObject.optInt("ClazzId");

            if (0 == noticeId) return;

            Intent i = new Intent(activity, NoticeBodyActivity.class);
            i.putExtra("noticeId", noticeId);
            i.putExtra("clazzId", clazzId);
            activity.startActivity(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
