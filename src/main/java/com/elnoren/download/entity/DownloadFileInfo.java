package com.elnoren.download.entity;

/**
 * What is known of a task's file: the URL it comes from, the bytes already on disk and the full
 * size (0 while unknown). url is null when no download was recorded for the task.
 */
public class DownloadFileInfo {

    private final String url;
    private final long existLen;
    private final long totalLen;

    public DownloadFileInfo(String url, long existLen, long totalLen) {
        this.url = url;
        this.existLen = existLen;
        this.totalLen = totalLen;
    }

    public String getUrl() {
        return url;
    }

    public long getExistLen() {
        return existLen;
    }

    public long getTotalLen() {
        return totalLen;
    }
}
