package com.elnoren.mobile.downloadcenter.download;

/**
 * State of a download task; stored by name in the download table.
 */
public enum DownloadState {
    INITIALIZE, DOWNLOADING, PAUSE, FINISHED, FAILED
}
