package com.elnoren.download;

import android.content.Context;

/**
 * Callbacks of one download or upload task, named by the task id. onProgressChanged comes once
 * the sizes are known, before any data moves: a listener returns true to hold the task (for
 * instance to ask the user first). onCancel tells that the task stopped (paused or cancelled);
 * onWaiting that it is queued for a free slot; onNotify that the task's file changed outside the
 * transfer (for instance its cover became available).
 */
public interface DownloadListener {

    void onStart(String id);

    boolean onProgressChanged(String id, Context context, long completedBytes, long totalBytes);

    void onProgress(String id, long completedBytes, long totalBytes, long speed);

    void onCompleted(String id);

    void onError(String id, Throwable error);

    void onCancel(String id);

    void onWaiting(String id);

    void onNotify();
}
