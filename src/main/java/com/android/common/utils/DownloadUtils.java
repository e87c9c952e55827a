/*
 * Queues downloads and reports how each ends. addDownload runs on the caller's thread: it shows a
 * start toast and hands a job to the single static worker, so downloads run one at a time in the
 * order they were added. The job calls download, turns any IOException into a failure, and posts
 * the end toast back to the main thread through a Handler. download does the HTTP request, copying
 * and renaming.
 */
package com.android.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.elnoren.fanya.common.model.DownloadBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files one after another in the background. A file is written under a temporary name
 * and renamed to its path only when complete, so a file found at the path is always whole.
 */
public class DownloadUtils {

    /**
     * One worker thread for all callers, so a second addDownload waits until the first download
     * has finished.
     */
    private static final ExecutorService queue = Executors.newSingleThreadExecutor();

    /** Queues the download of bean.downloadUrl to bean.filePath; toasts tell when it ends. */
    public static void addDownload(Context context, final DownloadBean bean) {
        // The job keeps only the application context, so a caller's activity is not held while the
        // download waits or runs.
        final Context appContext = context.getApplicationContext();
        // Toasts must be shown from the main thread, and the worker thread has no looper of its
        // own.
        final Handler handler = new Handler(Looper.getMainLooper());
        Toast.makeText(appContext, "开始下载：" + bean.docName, Toast.LENGTH_SHORT).show();
        queue.execute(new Runnable() {
            @Override
            public void run() {
                boolean success;
                try {
                    // MalformedURLException is an IOException, so a bad URL also ends with the
                    // failure toast.
                    download(bean.downloadUrl, bean.filePath);
                    success = true;
                } catch (IOException e) {
                    LogUtils.e(e.toString(), e);
                    success = false;
                }
                final String message = (success ? "下载完成：" : "下载失败：") + bean.docName;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private static void download(String url, File file) throws IOException {
        File dir = file.getParentFile();
        // Nothing is done if the folder already exists; a mkdirs that fails ends the download
        // before any connection opens.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // For example "a.pdf" is first written as "a.pdf.tmp"; FileOutputStream overwrites any
        // earlier leftover of that name.
        File tempFile = new File(file.getPath() + ".tmp");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            // Only 200 counts as success; any other status, such as 204 or 206, fails before the
            // temp file is created.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tempFile);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end, and n may be less than the buffer size, so only n
                // bytes are written each time.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            // Runs even when the status check throws.
            connection.disconnect();
        }
        // The rename comes after both streams are closed, so the file holds every byte written; if
        // it fails, the temp file is removed.
        if (!tempFile.renameTo(file)) {
            tempFile.delete();
            throw new IOException("cannot move " + tempFile + " to " + file);
        }
    }
}
