/*
 * Reads the message field from the page's JSON and posts it in a ForceOprationMsgEvent with code 1
 * on the default EventBus, for any subscribers of that event.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.ApiInfo;
import com.elnoren.mobile.webapp.ForceOprationMsgEvent;
import com.gartetor.ui.WebClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示强制操作提示语
 */
@ApiInfo(name = "CLIENT_SHOW_MESSAGE")
public class ShowMessageHandler extends BaseJsProtocalExecutor {
    public ShowMessageHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        // Empty or null data posts no event.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // Malformed JSON leaves the message empty, and the event is still posted.
        String warningMsg = "";
        try {
            JSONObject object = new JSONObject(data);
            warningMsg = object.optString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ForceOprationMsgEvent ompEvent = new ForceOprationMsgEvent(1, warningMsg);
        EventBus.getDefault().post(ompEvent);

    }

}
