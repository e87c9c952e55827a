/*
 * Uploads one image file as a multipart POST off the UI thread, reporting percent progress and a
 * TMsg<String> result to the callback. params[0] selects the upload URL through ApiUrls and
 * params[1] is the local file path. A missing URL, path or file yields a null result without any
 * request. Bytes written are turned into a 0-100 percentage and published to onProgressUpdate. The
 * server's JSON reply is mapped into TMsg, and any network or parse failure becomes result 0 with
 * a resource error text.
 */
package com.elnoren.mobile.login;

import android.content.Context;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.util.MultipartProgressEntity;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallback2;
import com.gartetor.to.TMsg;
import com.gartetor.util.NetworkUtils2;

import java.io.File;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

/**
 * 上传用户头像
 */
public class PhotoUploadTask extends MyAsyncTask<String, Integer, TMsg<String>> {
    private Context context;

    public PhotoUploadTask(Context context) {
        this.context = context;
    }
    @Override
    protected TMsg<String> doInBackground(String... params) {

        return uploadPhoto(params);
    }

    protected TMsg<String> uploadPhoto(String... params) {
        String serverURL = ApiUrls.getUploadUrl(params[0]);
        String newFileName = params[1];

        if (serverURL == null || newFileName == null) {
            return null;
        }

        File PICTURE = new File(newFileName);
        if (!PICTURE.exists()) {
            return null;
        }

        final long totalSize = PICTURE.length();

        String response = null;
        try {
            MultipartProgressEntity reqEntity = new MultipartProgressEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE,
                    new MultipartProgressEntity.ProgressListener() {

                        @Override
                        public void onProgress(long transferredBytes) {
                            // Gives the percentage of the file sent, so 512 of 2048 bytes gives
                            // 25. The cap handles counts beyond the file length. For an empty
                            // file, a positive count divides to infinity, casts to
                            // Integer.MAX_VALUE and is capped to 100.
                            int progress = (int) (((float) transferredBytes / totalSize) * 100);
                            if (progress > 100) {
                                progress = 100;
                            }
                            Integer[] values = new Integer[1];
                            values[0] = progress;
                            // Posted to the UI thread through publishProgress.
                            publishProgress(values);
                        }
                    });

            reqEntity.addPart("file", new FileBody(PICTURE));
            // Any exception here leaves response null, which parseUploadResponse turns into a
            // result-0 failure.
            response = NetworkUtils2.postMultipart(serverURL, reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return parseUploadResponse(response);
    }
    private TMsg<String> parseUploadResponse(String response) {
        TMsg<String> tMsg = new TMsg<String>();
        try {
            // A reply without a result field counts as result 0 and takes the failure branch.
            int result = 0;
            if (response != null && !response.trim().equals("")) {
                JSONObject jsonObj = new JSONObject(response);
                if (jsonObj.has("result")) {
                    result = jsonObj.getInt("result");
                }
                String msg = null;
                // Result 1 with a msg field returns that msg. Result 1 without one keeps result 1
                // but carries the upload-failed text as errorMsg.
                if (result == 1) {
                    if (jsonObj.has("msg")) {
                        msg = jsonObj.optString("msg");
                    }
                    if (msg == null) {
                        tMsg.setResult(result);
                        tMsg.setErrorMsg(context.getString(R.string.upload_photo_faild_with_net_error));
                    } else {
                        tMsg.setResult(result);
                        tMsg.setMsg(msg);
                    }
                } else {
                    tMsg.setResult(result);
                    // Uses the server's errorMsg when present, and otherwise the upload-failed
                    // resource text.
                    tMsg.setErrorMsg(jsonObj.optString("errorMsg", context.getString(R.string.upload_photo_faild_with_net_error)));
                }
            } else {
                tMsg.setResult(0);
                tMsg.setErrorMsg(context.getString(R.string.upload_photo_faild_with_net_error));
            }
        } catch (Exception e) {
            e.printStackTrace();
            tMsg.setResult(0);
            tMsg.setErrorMsg(context.getString(R.string.upload_photo_faild_with_net_error));
            return tMsg;
        }
        return tMsg;
    }
    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        if (callback != null) {
            // values[0] is the percentage published by the upload listener.
            callback.onUpdateProgress(values[0]);
        }
    }


    @Override
    protected void onPostExecute(TMsg<String> result) {
        deliverResult(result);
    }

    protected void deliverResult(TMsg<String> result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
        // Cleared so the result is handed over once and the task drops its reference.
        callback = null;
    }

    @Override
    public TaskCallback getCallback() {
        return callback;
    }
    public void setCallback(TaskCallback2 callback) {
        this.callback = callback;
    }
}
