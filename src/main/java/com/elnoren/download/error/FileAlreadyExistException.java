/*
 * DownloadException subtype built from a message only, so getExtra always returns null for it.
 */
package com.elnoren.download.error;

public class FileAlreadyExistException extends DownloadException {

    private static final long serialVersionUID = 1L;

    public FileAlreadyExistException(String detailMessage) {
        super(detailMessage);
    }
}
