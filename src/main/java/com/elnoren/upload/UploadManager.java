/*
 * Keeps a process-wide upload queue. addTask builds an UploadTask with a ManagerCallback attached,
 * turns it away when 100 tasks are already held or its id is already known, and otherwise appends
 * it to waitingTasks. At most one task runs at a time: startNextTask moves the head of
 * waitingTasks into uploadingTasks and executes it. When a running task completes, fails or is
 * cancelled, its ManagerCallback removes it from uploadingTasks and starts the next waiting one,
 * so the queue drains one task after another. Both lists are static and shared by every
 * UploadManager instance; the static synchronized methods and the synchronized blocks all lock
 * UploadManager.class.
 */
package com.elnoren.upload;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.elnoren.download.CompositeDownloadListener;
import com.elnoren.download.DownloadListener;
import com.elnoren.upload.entity.UploadFileInfo;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class UploadManager {

	private static final int MAX_TASKS = 100; // 支持的最大任务数
	private static final int MAX_RUNNING_TASKS = 1; // 支持的最大上传任务数

	private static String TAG = "com.elnoren.upload.b";
	/**
	 * Task ids in both lists equal the UploadFileInfo upid, because UploadTask takes its id from
	 * getUpid().
	 */
	private static List<UploadTask> uploadingTasks = new ArrayList<UploadTask>();
	private static Queue<UploadTask> waitingTasks = new LinkedList<UploadTask>();

	/**
	 * Used for the "list full" toast and handed to every task built by createTask.
	 */
	private Context context;

	public UploadManager(Context context) {
		this.context = context;
		
	}

	/**
	 * The capacity check runs before the lock is taken; a full list shows a toast and drops the
	 * request. The task is built before the duplicate check, so for an id that is already waiting
	 * or running the new task is discarded, and the listeners passed in are not attached to the
	 * existing task.
	 */
	public void addTask(UploadFileInfo info, DownloadListener... listeners) {	
		if (getTotalCount() >= MAX_TASKS) {
			String tips = "任务列表已满";
			Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
			return;
		}

		try {
			synchronized (UploadManager.class) {
				UploadTask task = createTask(info, listeners);
				if (hasTask(info.getUpid())){
					return;
				}
				enqueue(task);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The new task always joins the tail, and startNextTask polls the head, which is this task
	 * only when the queue was empty. With MAX_RUNNING_TASKS = 1: with 0 running, the head starts
	 * at once; with 1 running, the new task gets onWaiting and stays queued until a
	 * ManagerCallback event starts it.
	 */
	private void enqueue(UploadTask task) {
		waitingTasks.offer(task);
		Log.i(TAG, "taskid"+task.getTaskId());
		if (getUploadingCount() < MAX_RUNNING_TASKS) {
			startNextTask();
		} else {
			task.getCallbacks().onWaiting(task.getTaskId());
		}
	}

	/**
	 * Checks the waiting queue first and then the running list, and each check takes the class
	 * lock on its own.
	 */
	public static boolean hasTask(String taskId) {
		Log.i("UploadManager", "hasTask taskid="+taskId);
		return containsTask(waitingTasks, taskId)
				|| containsTask(uploadingTasks, taskId);
	}

	private static synchronized boolean containsTask(
			Collection<UploadTask> tasks, String taskId) {
		return findTask(tasks, taskId) != null;
	}

	/**
	 * Does nothing on an empty queue. The task is added to uploadingTasks before execute(), so
	 * getUploadingCount already reports it by the time enqueue next checks the limit.
	 */
	public synchronized void startNextTask() {
		UploadTask task = waitingTasks.poll();
		if (task != null) {
			uploadingTasks.add(task);
			Log.i(TAG, "startTask uploadingTasks.size"+uploadingTasks.size());
			task.execute();
		}
	}

	public static synchronized boolean isUploading(String taskId) {
		return containsTask(uploadingTasks, taskId);
	}

	public static synchronized boolean isWaiting(String taskId) {
		return containsTask(waitingTasks, taskId);
	}
	//只取消waittingTasks 与 uploadingTasks中的一个
	public static synchronized void cancelTask(String taskId) {
		UploadTask task = findTask(uploadingTasks, taskId);
		if (task != null) {
			task.cancel();
			// onCancel fires while the task is still in uploadingTasks, so the attached
			// ManagerCallback can find it, remove it and start the next waiting task.
			// detachListeners then drops every listener so later events from this task reach no
			// one, and the remove after it still clears the entry if the callback did not.
			task.getCallbacks().onCancel(taskId);
			task.detachListeners();
			uploadingTasks.remove(task);
			Log.i(TAG, "cancelTask  uploadingTasks size="+uploadingTasks.size());
			return;
		}

		task = findTask(waitingTasks, taskId);
		if (task != null) {
			// A waiting task was never executed. Firing onCancel tells its listeners, and
			// ManagerCallback finds nothing in uploadingTasks, so it starts no other task.
			task.cancel();
			task.getCallbacks().onCancel(taskId);
			task.detachListeners();
			waitingTasks.remove(task);
		}
	}
	
	/**
	 * Performs the same steps as cancelTask, in the same order; no stored record is touched here.
	 */
	public static synchronized void deleteTask(String taskId) {
		UploadTask task = findTask(uploadingTasks, taskId);
		if (task != null) {
			task.cancel();
			task.getCallbacks().onCancel(taskId);
			task.detachListeners();
			uploadingTasks.remove(task);
			Log.i(TAG, "deleteTask  uploadingTasks size="+uploadingTasks.size());
			return;
		}

		task = findTask(waitingTasks, taskId);
		if (task != null) {
			task.cancel();
			task.getCallbacks().onCancel(taskId);
			task.detachListeners();
			waitingTasks.remove(task);
		}
	}

	/**
	 * Linear scan that compares the stored ids with String.equals and returns the first match, or
	 * null. Each caller holds the class lock while the list is iterated.
	 */
	private static UploadTask findTask(Collection<UploadTask> tasks,
			String taskId) {
		for (UploadTask task : tasks) {
			if (task.getTaskId().equals(taskId))
				return task;
		}
		return null;
	}

	/**
	 * Synchronized like the other lookups, so it sees both lists consistently while other threads
	 * change the queue.
	 */
	public static synchronized UploadTask getTask(String taskId) {
		// When an id is in both lists, the running entry wins.
		UploadTask task = findTask(uploadingTasks, taskId);
		return  (task == null) ? findTask(waitingTasks, taskId) : task;
	}

	public static synchronized int getWaitingCount() {
		return waitingTasks.size();
	}

	public static synchronized int getUploadingCount() {
		return uploadingTasks.size();
	}

	/**
	 * Each count takes the lock on its own. For example, 3 waiting and 1 running gives 4, which
	 * addTask compares against MAX_TASKS.
	 */
	public static int getTotalCount() {
		return getWaitingCount() + getUploadingCount();
	}

	/**
	 * The task is built without a direct listener. The caller's listeners are wrapped in a fresh
	 * ManagerCallback, which becomes the task's listener, and each ManagerCallback handler does
	 * its queue bookkeeping before calling super.
	 */
	public UploadTask createTask(UploadFileInfo info,
			DownloadListener... listeners) throws MalformedURLException {
		UploadTask task = new UploadTask(context, info, null);
		ManagerCallback managerCallback = new ManagerCallback();
		if (listeners != null) {
			for (DownloadListener listener : listeners) {
				managerCallback.addListener(listener);
			}
		}
		task.addListener(managerCallback);
		return task;
	}

	/**
	 * A listener added here joins the task's own composite, next to the ManagerCallback rather
	 * than inside it. Ids that are not found are ignored.
	 */
	public static synchronized void addListener(String taskId, DownloadListener listener) {
		UploadTask task = findTask(uploadingTasks, taskId);
		if (task == null) {
			task = findTask(waitingTasks, taskId);
		}
		if (task != null) {
			task.addListener(listener);
		}
	}

	public static synchronized void removeListener(String taskId,
			DownloadListener listener) {
		UploadTask task = findTask(uploadingTasks, taskId);
		if (task == null) {
			task = findTask(waitingTasks, taskId);
		}
		if (task != null) {
			task.removeListener(listener);
		}
	}

	/**
	 * Waiting tasks only get onCancel, which their ManagerCallback ignores because they are not in
	 * uploadingTasks. Running tasks get cancel() but no onCancel from here. Both lists are then
	 * cleared outright, so nothing is left for startNextTask to pick up.
	 */
	public static synchronized void stopAll() {
		Log.i(TAG, "stopAllTask  uploadingTasks size="+uploadingTasks.size());
		if (waitingTasks.isEmpty() && uploadingTasks.isEmpty())
			return;
		for (UploadTask task : waitingTasks) {
			if (task != null) {
				task.getCallbacks().onCancel(task.getTaskId());
			}
		}
		waitingTasks.clear();
		//uploadingTasks中的任务逐个取消
		if (!uploadingTasks.isEmpty()) {
			for (UploadTask task : uploadingTasks) {
				if (task != null) {
					task.cancel();
				}
			}
		}
		uploadingTasks.clear();
	}

	/**
	 * One instance per task, created in createTask. Each handler changes the shared lists under
	 * the class lock and calls super only after leaving it.
	 */
	private class ManagerCallback extends CompositeDownloadListener {
		
		/**
		 * On completion or error, the finished task leaves uploadingTasks and the next waiting
		 * task starts. When the id is not found, remove(null) leaves the ArrayList unchanged, but
		 * a waiting task is still started.
		 */
		@Override
		public void onCompleted(String taskId) {
			synchronized (UploadManager.class) {
				UploadTask task = findTask(uploadingTasks, taskId);
				uploadingTasks.remove(task);
				Log.i(TAG, "onCompleted  uploadingTasks size="+uploadingTasks.size());
				startNextTask();
			}
			
			super.onCompleted(taskId);
		}
		
		@Override
		public void onError(String taskId, Throwable error) {
			synchronized (UploadManager.class) {
				UploadTask task = findTask(uploadingTasks, taskId);
				uploadingTasks.remove(task);
				Log.i(TAG, "onError  uploadingTasks size="+uploadingTasks.size());
				startNextTask();
			}
			super.onError(taskId, error);
		}

		/**
		 * Unlike the other two handlers, this one starts a next task only if the cancelled task
		 * was running. Cancelling a waiting task therefore never starts a second upload beside the
		 * one already running.
		 */
		@Override
		public void onCancel(String taskId) {
			synchronized (UploadManager.class) {
				UploadTask task = findTask(uploadingTasks, taskId);
				if (task != null) {
					uploadingTasks.remove(task);
					Log.i(TAG, "onCancel  uploadingTasks size="+uploadingTasks.size());
					startNextTask();
				}
			}
			super.onCancel(taskId);
		}
	}
}
