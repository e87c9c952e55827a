/*
 * Holds the running tasks in a map from task id to Worker, and the listeners in a map from task id
 * to a list; both maps are used only under this object's lock. startTask saves the row, registers
 * a Worker and hands it to a pool of three threads; the Worker streams the body into a ".tmp"
 * file, saves progress as it goes and renames the file when the last byte arrives. Pause, cancel
 * and remove take the Worker out of the map and raise its stopped flag; a Worker reports an end
 * only if finish() still finds it in the map.
 */
package com.elnoren.mobile.downloadcenter.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the download center's tasks, keeps them in the download table and reports each change to
 * the listeners that the task id has when the change reaches the main thread, so a listener added
 * right after startTask hears the task start and end. A stopped task keeps its partial file, so
 * starting it again goes on from where it stopped (HTTP Range). Listeners are called on the main
 * thread.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";
    private static final String DB_NAME = "download.db";
    /**
     * Pool size: a fourth started task waits in the executor queue until one of three threads is
     * free.
     */
    private static final int MAX_RUNNING = 3;
    /**
     * Progress is saved and reported at most about twice a second, not once for every 8 KB buffer.
     */
    private static final long PROGRESS_INTERVAL_MS = 500;

    private static DownloadManager instance;

    /**
     * Its own database helper with its own file, separate from the app's other DatabaseHelper
     * singletons.
     */
    private final DownloadDatabaseHelper database;
    private final ExecutorService executor = Executors.newFixedThreadPool(MAX_RUNNING);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds one entry per queued or running task; finish() and the pause, cancel and remove
     * methods take entries out of it.
     */
    private final Map<String, Worker> workers = new HashMap<>();
    /**
     * Listeners are kept by task id, not by task object, so a DownloadTask loaded again from the
     * database still reaches them.
     */
    private final Map<String, List<DownloadListener>> listeners = new HashMap<>();

    private DownloadManager(Context context) {
        database = new DownloadDatabaseHelper(context, DB_NAME);
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Queues the task; a task with the same id that is already running is left alone.
     */
    public synchronized void startTask(DownloadTask task) {
        // The worker map is the check, so a task that is paused, failed or finished can be started
        // again.
        if (workers.containsKey(task.getId())) {
            return;
        }
        // Rows are matched by URL here, so a second task for an already stored URL only updates
        // the existing row.
        if (database.getTaskByUrl(task.getUrl()) == null) {
            database.insertTask(task);
        }
        task.setDownloadState(DownloadState.INITIALIZE);
        database.updateTask(task);
        Worker worker = new Worker(task);
        workers.put(task.getId(), worker);
        // onStart is posted before the worker is queued, and the listener list is read only when
        // the post runs, so a listener added in the same main-thread turn still hears it.
        notifyStart(task.getId());
        executor.execute(worker);
    }

    public synchronized void pauseTask(DownloadTask task) {
        // Taking the worker out first makes its later finish() return false, so it cannot mark the
        // task finished or failed after the pause.
        Worker worker = workers.remove(task.getId());
        if (worker != null) {
            // The Worker checks this flag before it starts, when it switches to DOWNLOADING, and
            // before each buffer read.
            worker.stopped = true;
        }
        task.setDownloadState(DownloadState.PAUSE);
        database.updateTask(task);
        final String id = task.getId();
        // The listener list is copied now, at the call, unlike notifyStart, which reads it only
        // when the post runs.
        for (final DownloadListener listener : listenersOf(id)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPause(id);
                }
            });
        }
    }

    /**
     * Stops the task without keeping it queued; the stored row and the partial file stay.
     */
    public synchronized void cancelTask(DownloadTask task) {
        Worker worker = workers.remove(task.getId());
        if (worker != null) {
            worker.stopped = true;
        }
        // A finished task keeps its FINISHED state; any other state is stored as PAUSE, so a later
        // startTask resumes from the partial file.
        if (task.getDownloadState() != DownloadState.FINISHED) {
            task.setDownloadState(DownloadState.PAUSE);
            database.updateTask(task);
        }
        final String id = task.getId();
        for (final DownloadListener listener : listenersOf(id)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancel(id);
                }
            });
        }
    }

    /**
     * Deletes the task's file, finished or partial.
     */
    public synchronized void clearTask(DownloadTask task) {
        // Both names are removed, the complete file and its ".tmp" partial, because which one
        // exists depends on whether the download ended.
        if (task.getFilePath() != null && task.getFileName() != null) {
            new File(task.getFilePath(), task.getFileName()).delete();
            new File(task.getFilePath(), task.getFileName() + ".tmp").delete();
        }
        // Only the object in memory is reset here; nothing is written to the database by this
        // method.
        task.setFinishedSize(0);
    }

    /**
     * Stops the task and forgets it: its row and its listeners are removed.
     */
    public synchronized void removeTask(DownloadTask task) {
        Worker worker = workers.remove(task.getId());
        if (worker != null) {
            worker.stopped = true;
        }
        // Deleting the row and dropping the listeners means a later startTask with the same task
        // inserts a fresh row and no one hears it until listeners are added again.
        database.deleteTask(task);
        listeners.remove(task.getId());
    }

    public synchronized List<DownloadTask> getTasks() {
        // Read from the database, so paused, failed and finished tasks are listed too, not only
        // the running ones.
        return database.getAllTasks();
    }

    /**
     * The running (or queued) task with this id, null when none runs.
     */
    public synchronized DownloadTask getTaskById(String id) {
        Worker worker = workers.get(id);
        // Returns the Worker's own task object, whose sizes and state the Worker keeps updating
        // while it runs.
        return worker == null ? null : worker.task;
    }

    public void registerListener(DownloadTask task, DownloadListener listener) {
        // Another name for addListener.
        addListener(task, listener);
    }

    public synchronized void addListener(DownloadTask task, DownloadListener listener) {
        List<DownloadListener> list = listeners.get(task.getId());
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(task.getId(), list);
        }
        // A listener already in the list for this id, by equals, is not added twice.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    private synchronized List<DownloadListener> listenersOf(String id) {
        List<DownloadListener> list = listeners.get(id);
        // A copy is returned, so callers loop over it outside the lock and a listener added or
        // removed meanwhile does not affect the loop.
        return list == null ? new ArrayList<DownloadListener>() : new ArrayList<>(list);
    }

    private void notifyStart(final String id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The list is fetched inside the posted run, so it includes listeners added after
                // startTask returned.
                for (DownloadListener listener : listenersOf(id)) {
                    listener.onStart(id);
                }
            }
        });
    }

    private synchronized boolean finish(Worker worker) {
        // Only the Worker still in the map may end the task. After pause then start, a new Worker
        // has replaced the old one, so the old one gets false and stays silent.
        if (workers.get(worker.task.getId()) != worker) {
            return false;
        }
        workers.remove(worker.task.getId());
        return true;
    }

    private class Worker implements Runnable {
        final DownloadTask task;
        /**
         * Volatile because the flag is set on the calling thread and read on a pool thread.
         */
        volatile boolean stopped;

        Worker(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            // A task paused or removed while still queued never opens a connection.
            if (stopped) {
                return;
            }
            final String id = task.getId();
            try {
                download();
            } catch (IOException e) {
                Log.e(TAG, "download failed: " + task.getUrl(), e);
                // A failure after a stop, or from a Worker that has been replaced, is logged but
                // neither stored nor reported.
                if (stopped || !finish(this)) {
                    return;
                }
                task.setDownloadState(DownloadState.FAILED);
                database.updateTask(task);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (DownloadListener listener : listenersOf(id)) {
                            listener.onFailure(id);
                        }
                    }
                });
                return;
            }
            // A stop during the transfer ends the read loop early and returns here without
            // reporting success.
            if (stopped || !finish(this)) {
                return;
            }
            task.setDownloadState(DownloadState.FINISHED);
            // Set to 100 here, because the progress reports update the sizes but not this percent
            // field.
            task.setPercent(100);
            database.updateTask(task);
            final String url = task.getUrl();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (DownloadListener listener : listenersOf(id)) {
                        listener.onSuccess(url, id);
                    }
                }
            });
        }

        private void download() throws IOException {
            File dir = new File(task.getFilePath());
            // mkdirs runs only when the directory is missing; a failure ends up as the IOException
            // path and the task is marked FAILED.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            // Readers take a file under the task's name as whole (the projector, the offline course), so a
            // partial one keeps another name until its last byte.
            File file = new File(dir, task.getFileName() + ".tmp");
            // The size of the existing ".tmp" is the resume point; with no file the download
            // starts at 0.
            long finished = file.exists() ? file.length() : 0;
            HttpURLConnection connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            try {
                if (finished > 0) {
                    // For 1000 bytes already on disk the header is "bytes=1000-", asking for the
                    // rest of the file.
                    connection.setRequestProperty("Range", "bytes=" + finished + "-");
                }
                int code = connection.getResponseCode();
                // 206 means the server honoured the range, so bytes are appended; 200 means the
                // full body is coming, so the count goes back to 0 and the file is overwritten.
                // Any other code fails the task.
                boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                if (!append) {
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + code + " for " + task.getUrl());
                    }
                    finished = 0;
                }
                // -1 when the server gives no length. On a 206 this is the remaining length, so
                // 1000 on disk plus 4000 sent gives a total of 5000.
                long length = connection.getContentLengthLong();
                final long total = length < 0 ? -1 : finished + length;
                task.setTotalSize(total);
                // Checked under the manager's lock, which pauseTask also holds, so a pause that
                // has already happened is never overwritten by DOWNLOADING; a pause that comes
                // after stores PAUSE over it.
                synchronized (DownloadManager.this) {
                    if (stopped) {
                        return;
                    }
                    task.setDownloadState(DownloadState.DOWNLOADING);
                    database.updateTask(task);
                }

                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file, append);
                try {
                    byte[] buffer = new byte[8192];
                    long lastTime = SystemClock.elapsedRealtime();
                    long lastFinished = finished;
                    int n;
                    // The flag is checked before each read, so a stop takes effect after at most
                    // one more buffer.
                    while (!stopped && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        finished += n;
                        long now = SystemClock.elapsedRealtime();
                        if (now - lastTime >= PROGRESS_INTERVAL_MS) {
                            // Speed in KB per second: 512000 bytes over 500 ms gives 512000 × 1000
                            // / 500 / 1024 = 1000.
                            int speed = (int) ((finished - lastFinished) * 1000 / (now - lastTime) / 1024);
                            lastTime = now;
                            lastFinished = finished;
                            reportProgress(finished, total, speed);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (!stopped) {
                    // With a known length, a body that ends early fails the task but keeps the
                    // ".tmp", so the next start resumes from it.
                    if (total >= 0 && finished != total) {
                        throw new IOException("cut off at " + finished + " of " + total + " bytes");
                    }
                    // The complete file appears under its real name only at this rename, never
                    // while partly written.
                    if (!file.renameTo(new File(dir, task.getFileName()))) {
                        throw new IOException("cannot rename " + file);
                    }
                    // Fixes the total for downloads whose length was unknown, so the final report
                    // shows finished equal to total.
                    task.setTotalSize(finished);
                    // A last report with speed 0, because the timed reports may have skipped the
                    // final bytes.
                    reportProgress(finished, finished, 0);
                }
            } finally {
                connection.disconnect();
            }
        }

        private void reportProgress(final long finished, final long total, final int speed) {
            // The task and its row are updated even after a stop; only the post to the listeners
            // is skipped.
            task.setFinishedSize(finished);
            task.setSpeed(speed);
            database.updateTask(task);
            final String id = task.getId();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, so a report queued just before a pause or
                    // cancel does not reach the listeners after it.
                    if (stopped) {
                        return;
                    }
                    for (DownloadListener listener : listenersOf(id)) {
                        listener.onProgress(finished, total, speed, id);
                    }
                }
            });
        }
    }
}
