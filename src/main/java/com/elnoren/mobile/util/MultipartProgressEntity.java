/*
 * Extends the multipart HTTP entity so that writing its body reports progress. writeTo wraps the
 * target stream in a CountingOutputStream, which forwards each write and then tells the listener
 * the running byte total. Setting suppressed makes writeTo write nothing at all.
 */
package com.elnoren.mobile.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * MultipartEntity进度条
 *
 */
public class MultipartProgressEntity extends MultipartEntity {

    private boolean suppressed = false;

    /**
     * This is called on every write without a null check, so it must be non-null once a body is
     * written.
     */
    private final ProgressListener listener;
    private CountingOutputStream countingStream;

    public MultipartProgressEntity( ProgressListener listener ) {
		super ();
        this.listener = listener;
    }

    public MultipartProgressEntity( final HttpMultipartMode mode,  ProgressListener listener ) {
		super ( mode );
        this.listener = listener;
    }

    public MultipartProgressEntity( final HttpMultipartMode mode, final String boundary, final Charset charset, ProgressListener listener ) {
		super ( mode, boundary, charset );
        this.listener = listener;
    }

    @Override
    public void writeTo( final OutputStream outputStream )throws IOException {
        // While suppressed, the body is skipped entirely and the listener hears nothing.
        if ( !suppressed ) {
            // A new counting stream wraps each OutputStream passed in, so every writeTo goes to
            // its own stream and counts from zero.
            countingStream = new CountingOutputStream( outputStream, this.listener );
            super.writeTo( countingStream );
        }
    }

    public boolean isSuppressed() {
        return this.suppressed;
    }

    public void setSuppressed( final boolean suppressed ) {
        this.suppressed = suppressed;
    }

    public static interface ProgressListener {
        /**
         * current is the cumulative byte count written so far in this writeTo call, not the size
         * of the last chunk.
         */
        void onProgress( final long current );
    }

    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long bytesWritten;

        public CountingOutputStream( final OutputStream outputStream, final ProgressListener listener ) {
            super (outputStream);
            this.listener = listener;
            this.bytesWritten = 0;
        }

        @Override
        public void write( final byte[] buffer, final int offset, final int length )throws IOException {
			// The block goes straight to the wrapped stream; the inherited FilterOutputStream
			// version would send it a byte at a time through write(int), calling the listener once
			// per byte.
			out.write ( buffer, offset, length );
            bytesWritten += length;
            listener.onProgress( bytesWritten);
        }

        @Override
        public void write( final int oneByte ) throws IOException {
			out.write( oneByte );
            bytesWritten++;
            listener.onProgress( bytesWritten);
        }
    }
}
