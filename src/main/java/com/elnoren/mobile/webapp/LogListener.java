/*
 * Receives an upload's events keyed by task id, carrying UploadTask STATE_ values and byte counts.
 */
package com.elnoren.mobile.webapp;

public interface LogListener {
    void onStatusChanged(String taskId, int state);
    void onMessage(String taskId, int state, String response);
    void onProgress(String taskId, long uploaded, long total);
    void onError(String taskId, Throwable e, int state);
    void onFinished(String taskId, int state);
}
