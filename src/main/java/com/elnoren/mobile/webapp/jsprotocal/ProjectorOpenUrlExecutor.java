/*
 * Handles the page's request to show a URL on the class screen projector. When the JSON cmd is
 * "openurl" and a projector device is connected, the whole param goes to
 * ClassScreenProjector.openUrl. With no device, a non-empty url opens ProjectorSettingActivity
 * with the param as its "data" extra. Any other cmd does nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.projector.classscreenprojector.ClassScreenProjector;
import com.elnoren.mobile.projector.classscreenprojector.ProjectorSettingActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@ApiInfo(name = "COURSE_START_PROJECTOR")
public class ProjectorOpenUrlExecutor extends BaseJsProtocalExecutor {

    private static final String OPEN_URL_CMD = "openurl";

    public ProjectorOpenUrlExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String param) {
        ClassScreenProjector cSP = ClassScreenProjector.getInstance();
        try {
            JSONObject jsonObject = new JSONObject(param);
            // getString throws when cmd is missing, and the catch turns that into a no-op.
            String cmd = jsonObject.getString("cmd");
            if (OPEN_URL_CMD.equals(cmd)) {
                if ((cSP != null) && (cSP.getDevice() != null)) {
                    cSP.openUrl(param);
                } else {
                    // getString throws JSONException if url is absent, so that case also ends in
                    // the catch without opening the settings screen.
                    String url = jsonObject.getString("url");
                    if (url != null && url.length() > 0) {
                        Intent intent = new Intent(activity, ProjectorSettingActivity.class);
                        intent.putExtra("data", param);
                        activity.startActivity(intent);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
