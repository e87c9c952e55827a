/*
 * Keeps an app-wide record of upload tasks in two static collections, a pending queue and a
 * running list, so every UploadManager instance and the static helpers see the same tasks. submit
 * builds an UploadTask, ignores it when its id is already pending or running, and otherwise queues
 * it. startNext then moves the queue head into the running list and executes it. Each task carries
 * a TaskCompletionListener that, on a reply, error or finish, removes the task from the running
 * list and starts the next one before passing the event to the caller's listeners. Most changes to
 * the collections happen while holding the UploadManager class lock.
 */
package com.elnoren.mobile.webapp;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Description: 上传任务管理器
 */

public class UploadManager {

    //正在上传任务
    private static List<UploadTask> runningTasks = new ArrayList<>();
    //待上传任务
    private static Queue<UploadTask> pendingTasks = new LinkedList<>();
    private Context context;

    public UploadManager(Context context) {
        this.context = context;
    }

    /**
     * 提交任务
     */
    public void submit(String taskId, String uploadUrl,
                       Map<String, String> textParams,
                       Map<String, File> fileParams,
                       Map<String, String> headers,
                       int mode, LogListener... listener) {
        synchronized (UploadManager.class) {
            // The task is built before the duplicate check. A repeated id is therefore dropped
            // entirely, and its listeners are not attached to the existing task; use addListener
            // for that.
            UploadTask ut = buildTask(taskId, uploadUrl, textParams, fileParams, headers, mode, listener);
            if (containsTask(taskId)) { //上传过程中不重复提交
                return;
            }
            enqueue(ut);
        }
    }

    /**
     * Every offer is followed by one poll under the same lock, so the queue is empty again
     * afterwards and the task just offered starts at once.
     */
    private void enqueue(UploadTask uploadTask) {
        pendingTasks.offer(uploadTask);
        startNext();
    }

    /**
     * With an empty queue this does nothing. Otherwise exactly one task moves to running and is
     * executed.
     */
    public synchronized void startNext() {
        UploadTask nextTask = pendingTasks.poll();
        if (nextTask != null) {
            runningTasks.add(nextTask);
            nextTask.execute();
        }
    }

    /**
     * Both lookups go through hasTask, so each check takes the class lock.
     */
    public static boolean containsTask(String taskid) {
        return hasTask(pendingTasks, taskid) || hasTask(runningTasks, taskid);
    }

    private synchronized static boolean hasTask(Collection<UploadTask> tasks, String taskId) {
        return findTask(tasks, taskId) != null;
    }

    public synchronized static boolean isRunning(String taskId) {
        return hasTask(runningTasks, taskId);
    }

    public synchronized static boolean isPending(String taskId) {
        return hasTask(pendingTasks, taskId);
    }

    /**
     * The cancel notice goes through the task's composite. Its TaskCompletionListener re-enters
     * this class lock, removes a running task and starts the next one, so the remove below is then
     * a no-op. start() then clears every listener, so the task's own later result report reaches
     * no one and listeners hear one onFinished.
     */
    public synchronized static void cancelTask(String taskId) {
        UploadTask ut = findTask(runningTasks, taskId);
        if (ut != null) {
            ut.cancel();
            ut.getLogListener().onFinished(taskId, UploadTask.STATE_CANCELLED);
            ut.start();
            runningTasks.remove(ut);
        } else {
            ut = findTask(pendingTasks, taskId);
            if (ut != null) {
                ut.cancel();
                ut.getLogListener().onFinished(taskId, UploadTask.STATE_CANCELLED);
                ut.start();
                pendingTasks.remove(ut);
            }
        }
    }

    /**
     * Performs exactly the same steps as cancelTask.
     */
    public synchronized static void stopTask(String taskId) {
        UploadTask ut = findTask(runningTasks, taskId);
        if (ut != null) {
            ut.cancel();
            ut.getLogListener().onFinished(taskId, UploadTask.STATE_CANCELLED);
            ut.start();
            runningTasks.remove(ut);
        } else {
            ut = findTask(pendingTasks, taskId);
            if (ut != null) {
                ut.cancel();
                ut.getLogListener().onFinished(taskId, UploadTask.STATE_CANCELLED);
                ut.start();
                pendingTasks.remove(ut);
            }
        }
    }

    /**
     * Linear search returning the first task whose id equals taskId. Every caller in this class
     * holds the UploadManager class lock.
     */
    private static UploadTask findTask(Collection<UploadTask> tasks, String taskId) {
        for (UploadTask task : tasks) {
            if (task.getTaskId().equals(taskId)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Running tasks are searched before pending ones.
     */
    public synchronized static UploadTask getTask(String taskId) {
        UploadTask task = findTask(runningTasks, taskId);
        if (task == null) {
            task = findTask(pendingTasks, taskId);
        }
        return task;
    }


    public static synchronized int getPendingCount() {
        return pendingTasks.size();
    }

    public static synchronized int getRunningCount() {
        return runningTasks.size();
    }

    public static int getTotalCount() {
        return getPendingCount() + getRunningCount();
    }

    /**
     * Caller listeners are wrapped in a TaskCompletionListener. The manager's bookkeeping
     * therefore runs before they hear a reply, error or finish.
     */
    public UploadTask buildTask(String taskId, String uploadUrl,
                                Map<String, String> textParams,
                                Map<String, File> fileParams,
                                Map<String, String> headers,
                                int mode, LogListener... listener) {

        UploadTask task = new UploadTask(taskId, uploadUrl, textParams, fileParams, headers, mode);
        TaskCompletionListener taskCompletionListener = new TaskCompletionListener();
        if (listener != null) {
            for (LogListener logListener : listener) {
                taskCompletionListener.addListener(logListener);
            }
        }
        task.addListener(taskCompletionListener);
        return task;
    }


    /**
     * The listener joins the task's composite next to the TaskCompletionListener, not inside it.
     * With no matching task it is silently dropped.
     */
    public synchronized static void addListener(String taskId, LogListener listener) {
        UploadTask task = findTask(runningTasks, taskId);
        if (task == null) {
            task = findTask(pendingTasks, taskId);
        }
        if (task != null) {
            task.addListener(listener);
        }
    }

    public synchronized static void removeListener(String taskId, LogListener listener) {
        UploadTask task = findTask(runningTasks, taskId);
        if (task == null) {
            task = findTask(pendingTasks, taskId);
        }
        if (task != null) {
            task.removeListener(listener);
        }
    }

    /**
     * Pending tasks are told STATE_CANCELLED before the queue is cleared. Running tasks are only
     * flagged through cancel() and keep their listeners, so a later reportResult from the task
     * announces the cancellation.
     */
    public synchronized static void cancelAll() {
        if (pendingTasks.isEmpty() && runningTasks.isEmpty()) {
            return;
        }
        for (UploadTask uploadTask : pendingTasks) {
            if (uploadTask != null) {
                uploadTask.getLogListener().onFinished(uploadTask.getTaskId(), UploadTask.STATE_CANCELLED);
            }
        }
        pendingTasks.clear();
        if (!runningTasks.isEmpty()) {
            for (UploadTask uploadTask : runningTasks) {
                if (uploadTask != null) {
                    uploadTask.cancel();
                }
            }
        }

        // Clearing here means the completion listener later finds no running task and starts
        // nothing.
        runningTasks.clear();
    }

    /**
     * An inner class, so startNext runs on the manager that built the task.
     */
    private class TaskCompletionListener extends CompositeLogListener {
        @Override
        public void onMessage(String taskId, int state, String response) {
            synchronized (UploadManager.class) {
                UploadTask task = findTask(runningTasks, taskId);
                // If the task is no longer listed, remove(null) leaves the list unchanged.
                runningTasks.remove(task);
                startNext();
            }
            super.onMessage(taskId, state, response);
        }

        @Override
        public void onError(String taskId, Throwable error, int state) {
            synchronized (UploadManager.class) {
                UploadTask task = findTask(runningTasks, taskId);
                runningTasks.remove(task);
                startNext();
            }
            // The caller's listeners always get STATE_ERROR, whatever state was passed in.
            super.onError(taskId, error, UploadTask.STATE_ERROR);
        }

        @Override
        public void onFinished(String taskId, int state) {
            synchronized (UploadManager.class) {
                UploadTask task = findTask(runningTasks, taskId);
                // A finish for a task that is not running, such as a pending one being cancelled,
                // starts nothing.
                if (task != null) {
                    runningTasks.remove(task);
                    startNext();
                }
            }
            super.onFinished(taskId, state);
        }
    }
}
