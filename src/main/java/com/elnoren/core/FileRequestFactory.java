/*
 * Declares a factory for HTTP requests that download a URL to a file, reporting start, progress,
 * success or failure to a callback with a caller-chosen tag; DownloadInfo holds the file's size,
 * progress, modification time and names.
 */
package com.elnoren.core;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.apache.http.client.methods.HttpUriRequest;

public interface FileRequestFactory {
	HttpUriRequest getFile(final String url, final Object tag, final DownloadCallback callback);

    public class DownloadInfo {
        public long lastModified, fileSize, bytesDone;
        public String mimeType, fileName;
    }

    interface DownloadCallback {

        void onProgress(long bytesDown, long length, Object tag);

        void onSuccess(File file, URI uri, Object tag);

        void onFailure(IOException e, Object tag);

        void onStart(URI uri, Object tag);
    }
}
