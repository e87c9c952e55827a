/*
 * Opens the topic editor screen for a new topic, passing the page's specialTitle as the title
 * extra.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import com.elnoren.mobile.resource.SubjectActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建专题：打开专题编辑界面（不带 id）。
 */
@ApiInfo(name = "CLIENT_CREATE_SPECIAL")
public class CreateSpecialExecutor extends BaseJsProtocalExecutor {

    public CreateSpecialExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    Intent intent = new Intent(activity, SubjectActivity.class);
    // A missing specialTitle becomes an empty string, not null.
    intent.putExtra("title", json.optString("specialTitle"));
    // Started without a request code, so the page hears nothing back.
    activity.startActivity(intent);
        } catch (JSONException e) {
            // Data that is not JSON opens nothing.
            e.printStackTrace();
        }
    }
}
