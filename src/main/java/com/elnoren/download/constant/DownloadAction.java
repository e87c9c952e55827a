package com.elnoren.download.constant;

/**
 * Intent actions of the download service: ACTION is the command sent to DownloadService (extras
 * "type": 6 start, 3 pause, 4 resume; "id", "url", "path"), DOWNLOAD_COMPLETE_ACTION the broadcast
 * of a finished file download (extra "id").
 */
public class DownloadAction {

    public static final String ACTION = "com.elnoren.download.action.DOWNLOAD";

    public static final String DOWNLOAD_COMPLETE_ACTION = "com.elnoren.download.action.DOWNLOAD_COMPLETE";

    private DownloadAction() {
    }
}
