/*
 * Checked exception for download failures, carrying a message and an optional extra string;
 * getExtra returns null when the one-argument constructor was used.
 */
package com.elnoren.download.error;

public class DownloadException extends Exception {


    private static final long serialVersionUID = 1L;

    private String mExtra;


    public DownloadException(String detailMessage) {
        super(detailMessage);
    }

    public DownloadException(String detailMessage, String extra) {
        super(detailMessage);
        mExtra = extra;
    }

    public String getExtra() {
        return mExtra;
    }
}
