/*
 * Runs a background job that parses catalogue entries from the URL passed as the first parameter
 * and hands each entry to a TaskCallback as progress. The overrides route doInBackground to
 * parseCatalogs, onProgressUpdate to updateProgress and onPostExecute to deliverResult.
 * setListener must be called before the task starts for the callback to see any of these events.
 */
package com.elnoren.mobile.contentcenter.video;

import android.content.Context;

import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.NPDataParser;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class VideoCataTask extends MyAsyncTask<String, RssCataInfo, Void> {

    private TaskCallback listener;

    /**
     * Both constructors ignore their input and leave listener null until setListener is called.
     */
    public VideoCataTask(Context context) {

    }

    public VideoCataTask() {

    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    protected Void parseCatalogs(String... params) {
        String catalogUrl = params[0];
        // A null URL ends the task with no progress, and the listener still gets
        // onPostExecute(null).
        if (catalogUrl == null) {
            return null;
        }
        List<RssCataInfo> list = new ArrayList<RssCataInfo>();
        NPDataParser.parseCataInfos(catalogUrl, list);
        if (list != null) {
            for (RssCataInfo cataInfo : list) {
                publishProgress(cataInfo);
            }
        }
        return null;
    }

    protected void updateProgress(RssCataInfo... progress) {
        // Entries that arrive after cancellation are dropped instead of reaching the listener.
        if (isCancelled()) {
            return;
        }
        if (listener != null) {
            listener.onUpdateProgress(progress[0]);
        }
    }

    protected void deliverResult(Void result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result);
        }
        // Clearing the listener after delivery means no later callback can reach it.
        listener = null;
    }

    @Override
    public void setListener(TaskCallback listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(String... params) {
        return parseCatalogs(params);
    }

    @Override
    protected void onProgressUpdate(RssCataInfo... progress) {
        updateProgress(progress);
    }

    @Override
    protected void onPostExecute(Void result) {
        deliverResult(result);
    }

}
