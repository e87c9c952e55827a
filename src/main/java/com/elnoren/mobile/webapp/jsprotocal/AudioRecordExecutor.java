/*
 * Opens the recording screen for a result and, when it returns successfully, sends the page the
 * recording's path, name and length as JSON. The call's own data is not read. The request code
 * links the launch in handleCall to the reply checked in onActivityResult.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.elnoren.mobile.graphicwork.RecorderActivity;
import com.elnoren.mobile.graphicwork.UploadRecorderInfo;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录音：打开录音页（RecorderActivity，按住录音），录好后把文件交给页面：{"path": "...", "name": "...", "length": 秒数}。
 */
@ApiInfo(name = "CLIENT_AUDIO_RECORD")
public class AudioRecordExecutor extends BaseJsProtocalExecutor {

    /**
     * The request code that onActivityResult matches to recognise this executor's own launch.
     */
    private static final int REQUEST_RECORD = 61723;

    public AudioRecordExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        startActivityForResultTracked(new Intent(activity, RecorderActivity.class), REQUEST_RECORD);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The extras come wrapped in an "args" bundle; a null intent or a missing bundle stops at
        // the check below.
        Bundle args = data == null ? null : data.getBundleExtra("args");
        if (requestCode != REQUEST_RECORD || resultCode != Activity.RESULT_OK || args == null) {
            return;
        }
        UploadRecorderInfo info = (UploadRecorderInfo) args.getSerializable("recorder");
        try {
            JSONObject result = new JSONObject();
            result.put("path", info.getAudioPath());
            result.put("name", info.getAudioName());
            result.put("length", info.getAudioLegth());
            triggerEvent(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
