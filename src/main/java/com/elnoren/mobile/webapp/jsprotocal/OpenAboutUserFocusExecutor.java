/*
 * Answers a page's request to list the people a given user follows. It reads the user's ids and
 * name from the JSON data and opens PersonAttentionActivity in its following mode.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import com.elnoren.mobile.contacts.ui.PersonAttentionActivity;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开某用户（puid）关注的人。
 */
@ApiInfo(name = "CLIENT_OPEN_ABOUTUSER_FOCUS")
public class OpenAboutUserFocusExecutor extends BaseJsProtocalExecutor {

    public OpenAboutUserFocusExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    // puid falls back to uid when the puid key is absent. With neither key, the call does nothing.
    String puid = json.optString("puid", json.optString("uid"));
    if (TextUtils.isEmpty(puid)) {
        return;
    }
    UserInfo user = new UserInfo();
    user.setPuid(puid);
    // Example: {"puid":"7","uid":"42"} gives puid 7 and id 42, while {"uid":"42"} gives 42 for
    // both.
    user.setId(json.optString("uid", puid));
    user.setName(json.optString("name"));
    UserInfo me = LoginSession.getInstance(activity).getUser();
    Intent intent = new Intent(activity, PersonAttentionActivity.class);
    // True only when someone is logged in and that user's puid equals the requested one.
    intent.putExtra("isCurrentUser", me != null && TextUtils.equals(me.getPuid(), puid));
    intent.putExtra("user", user);
    intent.putExtra("attentionType", PersonAttentionActivity.TYPE_FOLLOWING);
    startActivity2(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
