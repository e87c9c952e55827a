/*
 * Replaces the content of one of the logged-in user's stored resources, found by owner, cataid and
 * key, with the content the page sends. Nothing is reported back to the page.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.db.ResourceStore;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新“我的”资源中一项（cataid、key）的内容 content。
 */
@ApiInfo(name = "CLIENT_UPDATE_RESOURCE")
public class UpdateResourceExecutor extends BaseJsProtocalExecutor {

    public UpdateResourceExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    String cataid = json.optString("cataid");
    String key = json.optString("key");
    UserInfo user = LoginSession.getInstance(activity).getUser();
    ResourceStore store = ResourceStore.getInstance(activity);
    // Only ResourceStore is searched here; the course DAO used for subscriptions is not consulted.
    Resource resource = store.find(user.getId(), cataid, key);
    // No match means no change and no insert, and a missing content field overwrites the old
    // content with an empty string.
    if (resource != null) {
        resource.setContent(json.optString("content"));
        store.update(resource);
    }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
