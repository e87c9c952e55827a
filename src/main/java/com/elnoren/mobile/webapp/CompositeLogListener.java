/*
 * Forwards each task event to every registered LogListener in the order they were added.
 * Registration methods are synchronized. Each event loops over a copy taken under the lock, so a
 * listener may add or remove listeners, itself included, during a callback without breaking the
 * loop; the change applies from the next event. Callbacks run on the caller's thread, outside the
 * lock.
 */
package com.elnoren.mobile.webapp;

import java.util.ArrayList;
import java.util.List;

/**
 * 把上传任务的事件转给多个监听者
 */
public class CompositeLogListener implements LogListener {

    private final List<LogListener> listeners = new ArrayList<>();

    public synchronized void addListener(LogListener listener) {
        // Null and equal listeners are ignored, so a listener added twice is still called once per
        // event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(LogListener listener) {
        listeners.remove(listener);
    }

    public synchronized void clear() {
        listeners.clear();
    }

    private synchronized List<LogListener> snapshot() {
        return new ArrayList<>(listeners);
    }

    @Override
    public void onStatusChanged(String taskId, int state) {
        for (LogListener l : snapshot()) {
            l.onStatusChanged(taskId, state);
        }
    }

    @Override
    public void onMessage(String taskId, int state, String response) {
        for (LogListener l : snapshot()) {
            l.onMessage(taskId, state, response);
        }
    }

    @Override
    public void onProgress(String taskId, long uploaded, long total) {
        for (LogListener l : snapshot()) {
            l.onProgress(taskId, uploaded, total);
        }
    }

    @Override
    public void onError(String taskId, Throwable e, int state) {
        // Nothing is caught, so an exception thrown by one listener skips the listeners after it.
        for (LogListener l : snapshot()) {
            l.onError(taskId, e, state);
        }
    }

    @Override
    public void onFinished(String taskId, int state) {
        for (LogListener l : snapshot()) {
            l.onFinished(taskId, state);
        }
    }
}
