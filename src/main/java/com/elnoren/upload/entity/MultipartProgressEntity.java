/*
 * Wraps a multipart HTTP entity so that every byte array written during writeTo goes through a
 * counting stream, which reports the running total to a listener, and so that an upload can be
 * stopped. writeTo wraps the caller's stream in a new ProgressOutputStream on each call and keeps
 * it in a volatile field, so setCancelled, called from another thread, can reach the stream that
 * is writing. Cancelling before writeTo makes it write nothing at all. Cancelling during it makes
 * the next array write close the wrapped stream instead of writing.
 */
package com.elnoren.upload.entity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class MultipartProgressEntity extends MultipartEntity {
    private final ProgressListener listener;
    private volatile ProgressOutputStream progressStream;
    private volatile boolean cancelled = false;

    public MultipartProgressEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public MultipartProgressEntity(final HttpMultipartMode mode, final ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public MultipartProgressEntity(final HttpMultipartMode mode, final String boundary, final Charset charset,
                                   final ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        if (!cancelled) {
            // A new wrapper on each call means the reported count starts again from zero whenever
            // the entity is written again.
            progressStream = new ProgressOutputStream(outstream, listener);
            super.writeTo(progressStream);
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        // progressStream is null until the first writeTo, so a cancel made earlier only sets the
        // entity flag, and writeTo then checks that flag.
        if (progressStream != null) {
            progressStream.setCancelled(cancelled);
        }
    }

    public interface ProgressListener {
        public void onProgress(long currentLength);
    }

    public static class ProgressOutputStream extends FilterOutputStream {
        private final ProgressListener listener;
        private long bytesWritten;
        private volatile boolean cancelled;

        public ProgressOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.bytesWritten = 0;
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            if (!cancelled) {
                out.write(buffer, offset, length);
                bytesWritten += length;
                // The listener gets the cumulative total, not the chunk size: writes of 4096 and
                // then 1000 bytes report 4096 and then 5096.
                listener.onProgress(bytesWritten);
            } else {
                // Once cancelled, the chunk is dropped and the underlying stream is closed
                // instead.
                out.close();
            }
        }

        @Override
        public void write(final byte[] buffer) throws IOException {
            // FilterOutputStream.write(byte[]) delegates to write(buffer, 0, buffer.length), so
            // whole-array writes are counted and checked for cancellation as well.
            super.write(buffer);
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }
    }

}
