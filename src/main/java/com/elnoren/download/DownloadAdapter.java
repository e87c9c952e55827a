/*
 * A subclass extends this and is passed wherever a DownloadListener is taken, for example to
 * CompositeDownloadListener.addListener.
 */
package com.elnoren.download;

import android.content.Context;

/**
 * DownloadListener with empty callbacks, to override only those needed. onProgressChanged holds
 * nothing (returns false).
 */
public abstract class DownloadAdapter implements DownloadListener {

    @Override
    public void onStart(String id) {
    }

    @Override
    public boolean onProgressChanged(String id, Context context, long completedBytes, long totalBytes) {
        // False lets the task go on; a subclass that must hold the task until the user answers
        // overrides this to return true.
        return false;
    }

    @Override
    public void onProgress(String id, long completedBytes, long totalBytes, long speed) {
    }

    @Override
    public void onCompleted(String id) {
    }

    @Override
    public void onError(String id, Throwable error) {
    }

    @Override
    public void onCancel(String id) {
    }

    @Override
    public void onWaiting(String id) {
    }

    @Override
    public void onNotify() {
    }
}
