/*
 * DownloadException subtype taking only a message, so its getExtra is always null.
 */
package com.elnoren.download.error;

public class NoMemoryException extends DownloadException {

    private static final long serialVersionUID = 1L;

    public NoMemoryException(String detailMessage) {
        super(detailMessage);
    }
}
