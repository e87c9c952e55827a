package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音录制，与 CLIENT_AUDIO_RECORD 相同：action 为 start / stop，结束后交回文件路径。
 */
@ApiInfo(name = "CLIENT_VOICE_RECORD")
public class VoiceRecordExecutor extends AudioRecordExecutor {

    public VoiceRecordExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    String action = json.optString("action");
    if ("start".equals(action)) {
        startRecord();
    } else if ("stop".equals(action)) {
        stopRecord();
    }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
