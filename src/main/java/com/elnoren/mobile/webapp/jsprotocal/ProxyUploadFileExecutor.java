/*
 * Uploads local files and text fields to a URL on behalf of a page through UploadManager.
 * Progress, messages, errors and completion are reported back to the page as JSON events. Each
 * event is posted to the main thread before triggerEvent hands it to the page, and every event
 * carries the task id the callback reports so the page can match it to its request.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import com.elnoren.mobile.webapp.ApiInfo;
import com.elnoren.mobile.webapp.LogListener;
import com.elnoren.mobile.webapp.UploadManager;
import com.gartetor.ui.WebClient;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代页面上传文件：taskId、url、files（字段名 -> 本地路径）、params（文本字段）；进度和结果交给页面。
 */
@ApiInfo(name = "CLIENT_PROXY_UPLOADFILE")
public class ProxyUploadFileExecutor extends BaseJsProtocalExecutor {

    /**
     * Main-looper handler shared by every event this executor sends.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Builds one event object. For example, taskId t1, event message, state 1 and response ok give
     * {"taskId":"t1","event":"message","state":1,"response":"ok"}.
     */
    private void report(String taskId, String event, int state, String response) {
        try {
            JSONObject result = new JSONObject();
            result.put("taskId", taskId);
            result.put("event", event);
            result.put("state", state);
            // A null response leaves the key out, as for finished events.
            if (response != null) {
                result.put("response", response);
            }
            postEvent(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Upload callbacks come on the upload thread; the page is called on the main thread. */
    private void postEvent(final String json) {
        // Posting through one handler also keeps events in the order they were reported.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                triggerEvent(json);
            }
        });
    }

    public ProxyUploadFileExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    // Without a taskId, the current time in milliseconds, as text, is used.
    final String taskId = json.optString("taskId", String.valueOf(System.currentTimeMillis()));
    String url = json.optString("url");
    // An empty url ends the call before any event is sent.
    if (TextUtils.isEmpty(url)) {
        return;
    }
    Map<String, String> textParams = new HashMap<String, String>();
    JSONObject params = json.optJSONObject("params");
    if (params != null) {
        for (Iterator<String> it = params.keys(); it.hasNext(); ) {
            String key = it.next();
            // Each value is read with optString, so numbers and booleans are sent as text.
            textParams.put(key, params.optString(key));
        }
    }
    Map<String, File> fileParams = new HashMap<String, File>();
    JSONObject files = json.optJSONObject("files");
    if (files != null) {
        for (Iterator<String> it = files.keys(); it.hasNext(); ) {
            String key = it.next();
            // Each value is taken as a local path; the file's existence is not checked here.
            fileParams.put(key, new File(files.optString(key)));
        }
    }
    new UploadManager(activity).submit(taskId, url, textParams, fileParams, null, 0, new LogListener() {
        // Status changes are not passed to the page.
        @Override
        public void onStatusChanged(String id, int state) {
        }

        @Override
        public void onMessage(String id, int state, String response) {
            report(id, "message", state, response);
        }

        @Override
        public void onProgress(String id, long uploaded, long total) {
            // Progress events carry uploaded and total counts instead of state, for example
            // uploaded 512 of total 2048.
            try {
                JSONObject result = new JSONObject();
                result.put("taskId", id);
                result.put("event", "progress");
                result.put("uploaded", uploaded);
                result.put("total", total);
                postEvent(result.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String id, Throwable e, int state) {
            // A null throwable sends an empty response. A throwable with a null message sends no
            // response key, since report skips null.
            report(id, "error", state, e == null ? "" : e.getMessage());
        }

        @Override
        public void onFinished(String id, int state) {
            // Finished events never carry a response.
            report(id, "finished", state, null);
        }
    });
        } catch (JSONException e) {
            // Malformed data is printed, and no upload or event follows.
            e.printStackTrace();
        }
    }
}
