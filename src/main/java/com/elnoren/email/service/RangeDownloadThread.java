/*
 * Downloads one byte range of a URL into the matching offset of a shared file on its own thread.
 * Another thread polls its progress and completion through two volatile fields.
 */
package com.elnoren.email.service;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

public class RangeDownloadThread extends Thread{
    private static final String THREAD_TAG = "b";
    private URL url;
    private File file;
    private int pieceSize;
    private int index;
    /**
     * Set only after the whole range has been read without an IOException.
     */
    private volatile boolean finished = false;
    private volatile int downloadedBytes = 0;

    public RangeDownloadThread(URL url, File file, int pieceSize, int index) {
        this.url = url;
        this.file = file;
        this.index = index;
        this.pieceSize = pieceSize;
    }

    @Override
    public void run() {
        BufferedInputStream bis = null;
        RandomAccessFile fos = null;
        byte[] buf = new byte[1024];
        URLConnection conn = null;
        try {
            conn = url.openConnection();
            conn.setAllowUserInteraction(true);
            // index is 1-based: with pieceSize 4, index 2 requests bytes 4 through 7, both ends
            // inclusive as the Range header defines.
            int startPos = pieceSize * (index - 1);
            int endPos = pieceSize * index - 1;
            conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);

            bis = new BufferedInputStream(conn.getInputStream());
            // Each thread opens its own RandomAccessFile on the shared file and seeks to its own
            // start, so writes land in separate regions; "rwd" writes each change to storage
            // synchronously.
            fos = new RandomAccessFile(file, "rwd");
            fos.seek(startPos);
            int len = -1;
            // read may return fewer than 1024 bytes, so only len bytes are written and counted.
            while ((len = bis.read(buf, 0, 1024)) != -1) {
                fos.write(buf, 0, len);
                // downloadedBytes and finished are volatile, so the polling thread sees
                // each update; only this thread writes them.
                downloadedBytes += len;
            }
            finished = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed here whether the transfer finished or failed.
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public int getDownloadedBytes() {
        return downloadedBytes;
    }
}
