/*
 * Wraps the outgoing stream in a counting FilterOutputStream while the multipart body is written.
 * The listener receives the running total of bytes sent, not chunk sizes, after every write.
 */
package com.calvodor.sdkbase.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/** A multipart body that reports the number of bytes written so far while it is sent. */
@SuppressWarnings("deprecation")
class BaseCustomMultipartEntity extends MultipartEntity {
    private final UploadProgressListener listener;

    BaseCustomMultipartEntity(UploadProgressListener listener) {
        super(HttpMultipartMode.BROWSER_COMPATIBLE);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // FilterOutputStream's own write(byte[], int, int) writes byte by byte through write(int).
        // Overriding both forwards chunks directly and counts each byte exactly once.
        super.writeTo(new FilterOutputStream(outstream) {
            private long transferred = 0;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                // e.g. chunks of 4096 and then 100 bytes report 4096 and then 4196.
                transferred += len;
                listener.progress(transferred);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                transferred++;
                listener.progress(transferred);
            }
        });
    }
}
