package com.elnoren.download;

import android.content.Context;
import android.os.SystemClock;

import com.elnoren.download.error.DownloadException;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.download.error.NoMemoryException;
import com.elnoren.download.record.DownloadRecordStore;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads url to destPath, first into destPath + ".tmp", which is renamed when whole; a stopped
 * task leaves the .tmp file, and the next run asks for the rest only (HTTP Range). An existing
 * destPath ends the task with FileAlreadyExistException, which listeners take as done.
 */
public class DownloadTask implements Runnable {

    private static final long PROGRESS_INTERVAL_MS = 500;

    private final Context context;
    private final String id;
    private final String url;
    private final String destPath;
    private final HttpClient httpClient;
    private final Header[] headers;
    private CompositeDownloadListener listeners = new CompositeDownloadListener();
    private DownloadListener replaceableListener;
    private final Set<DownloadListener> views = new HashSet<DownloadListener>();

    private volatile boolean started;
    private volatile boolean stopped;
    private boolean confirmed;
    private int progress;

    public DownloadTask(Context context, String id, String url, String destPath, HttpClient httpClient,
                        Header[] headers) {
        this.context = context;
        this.id = id;
        this.url = url;
        this.destPath = destPath;
        this.httpClient = httpClient;
        this.headers = headers;
    }

    /**
     * A new task for the same download that skips the check before start (the user has already
     * agreed) and keeps the listeners but the views: a view may show another task by now, and is
     * bound again by whoever shows the task.
     */
    DownloadTask copyConfirmed() {
        DownloadTask task = new DownloadTask(context, id, url, destPath, httpClient, headers);
        for (DownloadListener view : views) {
            listeners.removeListener(view);
        }
        task.listeners = listeners;
        task.replaceableListener = replaceableListener;
        task.confirmed = true;
        return task;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    File getTempFile() {
        return new File(destPath + ".tmp");
    }

    void addListener(DownloadListener listener) {
        listeners.addListener(listener);
    }

    void addView(DownloadListener view) {
        listeners.addListener(view);
        views.add(view);
    }

    void removeListener(DownloadListener listener) {
        listeners.removeListener(listener);
        views.remove(listener);
        if (replaceableListener == listener) {
            replaceableListener = null;
        }
    }

    /**
     * Replaces the listener set by the previous call; listeners added otherwise stay.
     */
    public void setListener(DownloadListener listener) {
        if (replaceableListener != null) {
            listeners.removeListener(replaceableListener);
        }
        replaceableListener = listener;
        listeners.addListener(listener);
    }

    DownloadListener getCallbacks() {
        return listeners;
    }

    boolean isStarted() {
        return started;
    }

    /**
     * Stops the transfer; listeners get onCancel when it has stopped (at once if it never
     * started), unless it was resumed meanwhile.
     */
    void stop() {
        stopped = true;
        if (!started) {
            listeners.onCancel(id);
        }
    }

    /**
     * Percent done, as last set by the download or by the owner of the task.
     */
    public void updateProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public void run() {
        if (stopped) {
            return;
        }
        started = true;
        listeners.onStart(id);
        try {
            boolean done = download();
            if (done) {
                DownloadManager.onTaskEnded(this);
                DownloadRecordStore.getInstance(context).remove(id);
                listeners.onCompleted(id);
            } else if (DownloadManager.onTaskStopped(this)) {
                listeners.onCancel(id);
            }
        } catch (Exception e) {
            DownloadManager.onTaskEnded(this);
            listeners.onError(id, e);
        }
    }

    /**
     * Returns false when the task was stopped (or held by a listener) before the file was whole.
     */
    private boolean download() throws IOException, DownloadException {
        File dest = new File(destPath);
        if (dest.exists()) {
            throw new FileAlreadyExistException(destPath);
        }
        File dir = dest.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new java.io.FileNotFoundException(dir + " (No such file or directory)");
        }
        File temp = getTempFile();
        long completed = temp.exists() ? temp.length() : 0;

        HttpClient client = httpClient != null ? httpClient : new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        if (headers != null) {
            for (Header header : headers) {
                get.addHeader(header);
            }
        }
        if (completed > 0) {
            get.setHeader("Range", "bytes=" + completed + "-");
        }
        HttpResponse response = client.execute(get);
        HttpEntity entity = response.getEntity();
        try {
            int status = response.getStatusLine().getStatusCode();
            boolean append = status == HttpStatus.SC_PARTIAL_CONTENT;
            if (!append) {
                if (status != HttpStatus.SC_OK) {
                    throw new IOException("HTTP " + status + " for " + url);
                }
                completed = 0;
            }
            long length = entity.getContentLength();
            long total = length < 0 ? 0 : completed + length;
            DownloadRecordStore.getInstance(context).put(id, url, destPath, total);

            if (!confirmed && listeners.onProgressChanged(id, context, completed, total)) {
                stopped = true;
                return false;
            }
            if (length > 0 && length > freeSpace(dir)) {
                throw new NoMemoryException("No space left on device: " + destPath);
            }

            InputStream in = entity.getContent();
            OutputStream out = new FileOutputStream(temp, append);
            try {
                byte[] buffer = new byte[8192];
                long lastTime = SystemClock.elapsedRealtime();
                long lastCompleted = completed;
                int n;
                while (!stopped && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    completed += n;
                    long now = SystemClock.elapsedRealtime();
                    if (now - lastTime >= PROGRESS_INTERVAL_MS) {
                        long speed = (completed - lastCompleted) * 1000 / (now - lastTime);
                        lastTime = now;
                        lastCompleted = completed;
                        report(completed, total, speed);
                    }
                }
            } finally {
                if (stopped) {
                    // closing the stream would read the rest of the body first
                    get.abort();
                }
                out.close();
                in.close();
            }
            if (stopped) {
                return false;
            }
            report(completed, total == 0 ? completed : total, 0);
            if (!temp.renameTo(dest)) {
                throw new IOException("cannot move " + temp + " to " + dest);
            }
            return true;
        } finally {
            get.abort();
        }
    }

    private void report(long completed, long total, long speed) {
        progress = total == 0 ? 0 : (int) (completed * 100 / total);
        listeners.onProgress(id, completed, total, speed);
    }

    private static long freeSpace(File dir) {
        return dir == null ? Long.MAX_VALUE : dir.getUsableSpace();
    }
}
