package com.elnoren.mobile.downloadcenter.download;

/**
 * Progress and lifecycle callbacks for downloads. Each callback names its download by the task
 * id (onSuccess also gives the URL).
 */
public interface DownloadListener {
    /**
     * 开始下载
     *
     * @param taskId task id
     */
    void onStart(String taskId);

    /**
     * 下载中
     *
     * @param finished finished
     * @param total    total
     * @param speed    speed in kb/s
     */
    void onProgress(long finished, long total, int speed, String taskId);

    /**
     * 下载成功
     *
     * @param downloadUrl downloadUrl
     * @param taskId      task id
     */
    void onSuccess(String downloadUrl, String taskId);

    /**
     * 下载失败
     *
     * @param taskId task id
     */
    void onFailure(String taskId);

    /**
     * 暂停下载
     *
     * @param taskId task id
     */
    void onPause(String taskId);

    /**
     * 取消下载
     *
     * @param taskId task id
     */
    void onCancel(String taskId);
}
