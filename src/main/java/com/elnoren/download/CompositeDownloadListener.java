/*
 * Fans each DownloadListener callback out to a list, so a task can report to several listeners at
 * once. Each loop walks a snapshot of the CopyOnWriteArrayList, so a listener added or removed
 * during a callback takes effect from the next callback, not the current one.
 */
package com.elnoren.download;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes each callback on to every listener added, in the order they were added. A listener may
 * be added or removed from inside a callback. onProgressChanged holds the task when any listener
 * asks to.
 */
public class CompositeDownloadListener implements DownloadListener {

    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();

    public void addListener(DownloadListener listener) {
        // Null and a listener already present (by equals) are ignored, so a listener added twice
        // still hears each event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        // Removing a listener that is not in the list changes nothing.
        listeners.remove(listener);
    }

    public void removeAllListeners() {
        listeners.clear();
    }

    @Override
    public void onStart(String id) {
        // With no listeners every callback does nothing, and onProgressChanged returns false.
        for (DownloadListener listener : listeners) {
            listener.onStart(id);
        }
    }

    @Override
    public boolean onProgressChanged(String id, Context context, long completedBytes, long totalBytes) {
        boolean hold = false;
        for (DownloadListener listener : listeners) {
            // The non-short-circuit |= asks every listener even after one says hold; answers
            // false, true, false give true, and all three saw the sizes.
            hold |= listener.onProgressChanged(id, context, completedBytes, totalBytes);
        }
        return hold;
    }

    @Override
    public void onProgress(String id, long completedBytes, long totalBytes, long speed) {
        for (DownloadListener listener : listeners) {
            listener.onProgress(id, completedBytes, totalBytes, speed);
        }
    }

    @Override
    public void onCompleted(String id) {
        for (DownloadListener listener : listeners) {
            listener.onCompleted(id);
        }
    }

    @Override
    public void onError(String id, Throwable error) {
        for (DownloadListener listener : listeners) {
            listener.onError(id, error);
        }
    }

    @Override
    public void onCancel(String id) {
        for (DownloadListener listener : listeners) {
            listener.onCancel(id);
        }
    }

    @Override
    public void onWaiting(String id) {
        for (DownloadListener listener : listeners) {
            listener.onWaiting(id);
        }
    }

    @Override
    public void onNotify() {
        for (DownloadListener listener : listeners) {
            listener.onNotify();
        }
    }
}
