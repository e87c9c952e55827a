/*
 * Runs face recognition for the CLIENT_FACE_REC call and reports the outcome back to the page.
 * handleCall takes the recInterface URL from the JSON and starts FaceRecognitionActivity for a
 * result. onActivityResult then sends the returned id to the page as objectId under the same
 * protocol name.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.ApiInfo;
import com.elnoren.mobile.webapp.ui.FaceRecognitionActivity;
import com.gartetor.util.StringUtils3;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@ApiInfo(name = "CLIENT_FACE_REC")
public class FaceRecAction extends BaseJsProtocalExecutor {
    private final WebClient client;

    private static final int REQUEST_FACE_REC = 65280;

    public FaceRecAction(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.client = webClient;
    }

    @Override
    public void handleCall(String jsonData) {
        // A blank payload, or a blank recInterface, ends the call without launching anything.
        if (StringUtils3.isBlank(jsonData)) return;
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            String url = jsonObject.optString("recInterface");
            if (StringUtils3.isBlank(url)) return;
            FaceRecognitionActivity.startForResult(getActivity(), url, REQUEST_FACE_REC);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing is sent back to the page when recognition is cancelled or fails, or when the
        // returned id is blank.
        if (requestCode == REQUEST_FACE_REC && resultCode == Activity.RESULT_OK) {
            String id = data.getStringExtra("id");
            if (StringUtils3.isBlank(id)) return;
            JSONObject object = new JSONObject();
            try {
                object.put("objectId", id);
                // The reply shape is {"objectId": id}, sent through triggerJs.
                triggerJs("CLIENT_FACE_REC", object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
