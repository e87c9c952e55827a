/*
 * Opens the course screen-casting settings screen, handing it the file address and file type a
 * page sends.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import com.elnoren.mobile.fanya.coursescreen.ProjectorSettingsActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投屏一个文件：打开课程投屏设置页，带文件地址 url 和类型 filetype；手机下载该文件后发给选中的电脑。
 */
@ApiInfo(name = "CLIENT_PROJECTOR_FILE")
public class ProjectorFileExecutor extends BaseJsProtocalExecutor {

    public ProjectorFileExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
            Intent intent = new Intent(activity, ProjectorSettingsActivity.class);
            // A missing url or filetype is passed on as an empty string; nothing is checked here.
            intent.putExtra("url", json.optString("url"));
            intent.putExtra("filetype", json.optString("filetype"));
            // Started with the activity's own startActivity rather than the base class's
            // startActivity2.
            activity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
