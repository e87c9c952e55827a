/*
 * Fetches text from a URL off the main thread and hands the outcome to an optional TaskCallback.
 * doInBackground passes the execute arguments to fetchContent, which uses only the first one as
 * the URL. The result then reaches notifyResult on the main thread, which reports it to the
 * listener before logging it, and progress values go to the listener through updateProgress.
 */
package com.elnoren.mobile.note;

import android.os.AsyncTask;

import com.elnoren.video.support.DebugLog;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.task.TaskCallback;

public class ContentLoadTask extends AsyncTask<String, Integer, String> {

    /**
     * Set this before execute, since onPreExecute reads it once at the start; a null listener
     * skips every callback.
     */
    private TaskCallback listener = null;

    @Override
    protected String doInBackground(String... args) {
        return fetchContent(args);
    }

    @Override
    protected void onPostExecute(String result) {
        notifyResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    protected String fetchContent(String... args) {

        String url = args[0];

        String result = NetworkUtils2.getContent(url);

        return result;
    }

    protected void updateProgress(Integer... values) {
        if (listener != null) {
            listener.onUpdateProgress(values[0]);
        }
    }

    protected void notifyResult(String result) {

        if (listener != null) {
            listener.onPostExecute(result);
        }

        if (StringUtils3.isNullOrEmpty(result)) {
            // failed
            DebugLog.log("结果异常");
        } else {
            // succeed
            DebugLog.log(result);
        }

    }

    public void setListener(TaskCallback listener) {
        this.listener = listener;
    }
}
