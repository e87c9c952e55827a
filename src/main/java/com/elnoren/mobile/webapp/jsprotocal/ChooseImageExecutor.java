/*
 * Lets the user pick one image through the system content picker and returns its uri to the page
 * as a string. The launch and the reply are paired by a private request code.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从相册选一张图片，把它的地址交给页面：{"uri": "..."}。
 */
@ApiInfo(name = "CLIENT_CHOOSE_IMAGE")
public class ChooseImageExecutor extends BaseJsProtocalExecutor {

    private static final int REQUEST_CHOOSE_IMAGE = 61721;

    public ChooseImageExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResultTracked(intent, REQUEST_CHOOSE_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Another request code, a cancelled pick or a missing intent produces no event at all.
        if (requestCode != REQUEST_CHOOSE_IMAGE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Uri uri = data.getData();
        try {
            JSONObject result = new JSONObject();
            // A result without a uri still fires, with an empty string.
            result.put("uri", uri == null ? "" : uri.toString());
            triggerEvent(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
