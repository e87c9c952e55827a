package com.elnoren.download;

import android.content.Context;

import com.elnoren.download.entity.DownloadFileInfo;
import com.elnoren.download.record.DownloadRecordStore;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs downloads by task id, at most MAX_RUNNING at a time; the others wait in line (onWaiting).
 * The state is process-wide (static): the instance held by DownloadService (or another owner)
 * only supplies the Context for new tasks. A paused task is kept so that resume can start it
 * again from where it stopped.
 */
public class DownloadManager {

    private static final int MAX_RUNNING = 2;

    private static final ExecutorService executor = Executors.newFixedThreadPool(MAX_RUNNING);
    private static final Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
    private static final Map<String, DownloadTask> pausedTasks = new HashMap<String, DownloadTask>();

    private final Context context;

    public DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Starts (or joins) the download of url to destPath under the tag. A tag already running only
     * gets the listeners added. client and headers may be null; null listeners are skipped.
     */
    public void download(String tag, String url, String destPath, HttpClient client, Header[] headers,
                         DownloadListener... listeners) {
        DownloadTask task;
        synchronized (DownloadManager.class) {
            task = tasks.get(tag);
            if (task == null) {
                task = new DownloadTask(context, tag, url, destPath, client, headers);
                pausedTasks.remove(tag);
            }
            if (listeners != null) {
                for (DownloadListener listener : listeners) {
                    if (listener != null) {
                        task.addListener(listener);
                    }
                }
            }
            if (tasks.containsKey(tag)) {
                return;
            }
            tasks.put(tag, task);
        }
        submit(task);
    }

    public void download(String tag, String url, String destPath, DownloadListener listener) {
        download(tag, url, destPath, null, null, listener);
    }

    public void startDownload(String id, String url, String path) {
        download(id, url, path, null, null);
    }

    private static void submit(DownloadTask task) {
        task.getCallbacks().onWaiting(task.getId());
        executor.execute(task);
    }

    public static synchronized boolean isDownloading(String id) {
        return tasks.containsKey(id);
    }

    /**
     * True while the task waits in line for a free slot.
     */
    public static synchronized boolean isWaiting(String id) {
        DownloadTask task = tasks.get(id);
        return task != null && !task.isStarted();
    }

    public static void pause(String id) {
        DownloadTask task;
        synchronized (DownloadManager.class) {
            task = tasks.get(id);
            if (task == null) {
                return;
            }
            if (!task.isStarted()) {
                tasks.remove(id);
            }
            pausedTasks.put(id, task);
        }
        task.stop();
    }

    /**
     * Starts a paused task again; the check before start is not repeated. A paused task whose
     * thread is still stopping is started again when that thread has ended (onTaskStopped).
     */
    public static void resume(String id) {
        DownloadTask task;
        synchronized (DownloadManager.class) {
            DownloadTask running = tasks.get(id);
            if (running != null && pausedTasks.get(id) != running) {
                return;
            }
            DownloadTask paused = pausedTasks.remove(id);
            if (paused == null) {
                return;
            }
            task = paused.copyConfirmed();
            if (running != null) {
                pausedTasks.put(id, task);
                return;
            }
            tasks.put(id, task);
        }
        submit(task);
    }

    public static void stopAll() {
        String[] ids;
        synchronized (DownloadManager.class) {
            ids = tasks.keySet().toArray(new String[0]);
        }
        for (String id : ids) {
            pause(id);
        }
    }

    public static synchronized DownloadTask getTask(String id) {
        return tasks.get(id);
    }

    /**
     * Number of tasks running or waiting.
     */
    public static synchronized int getActiveCount() {
        return tasks.size();
    }

    /**
     * What is on disk for the task; a task never recorded gives a null URL and zero sizes.
     */
    public static DownloadFileInfo getFileInfo(Context context, String id) {
        JSONObject record = DownloadRecordStore.getInstance(context).get(id);
        if (record == null) {
            return new DownloadFileInfo(null, 0, 0);
        }
        File temp = new File(record.optString("path") + ".tmp");
        return new DownloadFileInfo(record.optString("url", null), temp.exists() ? temp.length() : 0,
                record.optLong("total"));
    }

    public static synchronized void addDownloadListener(String id, DownloadListener listener) {
        DownloadTask task = findTask(id);
        if (task != null) {
            task.addListener(listener);
        }
    }

    /**
     * Sets the task's one replaceable listener; listeners added otherwise stay.
     */
    public static synchronized void setDownloadListener(String id, DownloadListener listener) {
        DownloadTask task = findTask(id);
        if (task != null) {
            task.setListener(listener);
        }
    }

    /**
     * Lets a view of the task (the shelf's book cell) follow the task's download until it is
     * paused; a resumed task has to be bound again.
     */
    public static synchronized void bindView(String id, DownloadListener view) {
        DownloadTask task = findTask(id);
        if (task != null) {
            task.addView(view);
        }
    }

    public static synchronized void unbindView(String id, DownloadListener view) {
        DownloadTask task = findTask(id);
        if (task != null) {
            task.removeListener(view);
        }
    }

    private static DownloadTask findTask(String id) {
        DownloadTask task = tasks.get(id);
        return task != null ? task : pausedTasks.get(id);
    }

    static synchronized void onTaskEnded(DownloadTask task) {
        if (tasks.get(task.getId()) == task) {
            tasks.remove(task.getId());
        }
    }

    /**
     * False when the task was resumed while it stopped: its copy runs now, so no onCancel is due.
     */
    static boolean onTaskStopped(DownloadTask task) {
        DownloadTask resumed;
        synchronized (DownloadManager.class) {
            if (tasks.get(task.getId()) != task) {
                return true;
            }
            resumed = pausedTasks.remove(task.getId());
            if (resumed == null || resumed == task) {
                tasks.remove(task.getId());
                pausedTasks.put(task.getId(), task);
                return true;
            }
            tasks.put(task.getId(), resumed);
        }
        submit(resumed);
        return false;
    }
}
