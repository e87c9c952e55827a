/*
 * Records microphone audio to an AMR file in the cache directory between a start call and a stop
 * call from the page, then sends the file path back as {"path": ...}. The recorder and file are
 * kept in fields between calls, and release stops any recording still running.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.media.MediaRecorder;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import java.io.File;
import java.io.IOException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音录制：action 为 start 开始，stop 结束并把文件路径交给页面：{"path": "..."}。
 */
@ApiInfo(name = "CLIENT_VOICE_RECORD")
public class VoiceRecordExecutor extends BaseJsProtocalExecutor {

    /**
     * Non-null only while a recorder has been set up and not yet torn down; stopRecord uses this
     * as its is-recording test.
     */
    private MediaRecorder recorder;
    private File recordFile;

    protected void startRecord() {
        // A second start first ends the current recording, so only one recorder exists at a time,
        // and the abandoned file gets no event.
        stopRecorder();
        recordFile = new File(activity.getCacheDir(), "record_" + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        // MediaRecorder needs this order before prepare: audio source, then output format, then
        // encoder, then output file.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(recordFile.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // After a failure the recorder is released and cleared, so a later stop call finds it
            // null and sends nothing.
            stopRecorder();
        }
    }

    protected void stopRecord() {
        if (recorder == null) {
            return;
        }
        // The path is sent only after the recorder has stopped and been released, so the file is
        // complete when the page gets it.
        stopRecorder();
        try {
            JSONObject result = new JSONObject();
            result.put("path", recordFile.getAbsolutePath());
            triggerEvent(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void stopRecorder() {
        if (recorder != null) {
            try {
                // stop can throw a RuntimeException, for example when no audio was captured since
                // start; catching it lets release still run.
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public void release() {
        stopRecorder();
        super.release();
    }

    public VoiceRecordExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String action = json.optString("action");
            // Any other action, including a missing one, is ignored.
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
