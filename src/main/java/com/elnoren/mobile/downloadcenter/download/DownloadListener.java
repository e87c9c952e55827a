package com.elnoren.mobile.downloadcenter.download;

/**
 * Progress and lifecycle callbacks for downloads. Each callback names its download by URL, which
 * is unique in the download table.
 */
public interface DownloadListener {
    /**
     * 开始下载
     *
     * @param url downloadUrl
     */
    void onStart(String url);

    /**
     * 下载中
     *
     * @param finished finished
     * @param total    total
     * @param percent  percent
     */
    void onProgress(long finished, long total, int percent, String url);

    /**
     * 下载成功
     *
     * @param downloadUrl downloadUrl
     * @param path        filepath
     */
    void onSuccess(String downloadUrl, String path);

    /**
     * 下载失败
     *
     * @param downloadUrl downloadUrl
     */
    void onFailure(String downloadUrl);

    /**
     * 暂停下载
     *
     * @param downloadUrl downloadUrl
     */
    void onPause(String downloadUrl);

    /**
     * 取消下载
     *
     * @param downloadUrl downloadUrl
     */
    void onCancel(String downloadUrl);
}
