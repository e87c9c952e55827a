package com.gartetor.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs doInBackground on a worker thread and hands its stages back to the main thread, as
 * AsyncTask does, with hooks that the tasks of the app override:
 * <ul>
 * <li>doInBackground runs {@link #upload} unless a task overrides it;</li>
 * <li>each publishProgress reaches {@link #reportProgress}, which calls onProgressUpdate;</li>
 * <li>the result reaches {@link #deliverResult}, which calls onPostExecute, which calls
 * {@link #reportResult}; a cancelled task gets onCancelled instead.</li>
 * </ul>
 * A task may keep the caller's TaskCallback in {@link #listener} or {@link #callback}.
 */
public abstract class MyAsyncTask<Params, Progress, Result> {

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	protected TaskCallback listener;
	protected TaskCallback callback;

	private volatile Status status = Status.PENDING;
	private volatile boolean cancelled;
	private volatile Thread worker;

	private static Handler getHandler() {
		return new Handler(Looper.getMainLooper());
	}

	/** Runs on the serial executor, one task after another, as AsyncTask.execute does. */
	@SafeVarargs
	public final MyAsyncTask<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
	}

	/** Runs on the shared thread pool, beside the other tasks. */
	@SafeVarargs
	public final MyAsyncTask<Params, Progress, Result> start(Params... params) {
		return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	@SafeVarargs
	public final MyAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, final Params... params) {
		if (status != Status.PENDING) {
			throw new IllegalStateException("Cannot execute task: the task is " + status);
		}
		status = Status.RUNNING;
		onPreExecute();
		exec.execute(new Runnable() {
			@Override
			public void run() {
				worker = Thread.currentThread();
				Result result = null;
				try {
					if (!cancelled) {
						result = doInBackground(params);
					}
				} finally {
					worker = null;
					postFinish(result);
				}
			}
		});
		return this;
	}

	private void postFinish(final Result result) {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				status = Status.FINISHED; // a task whose result is being delivered counts as finished
				if (cancelled) {
					onCancelled(result);
				} else {
					deliverResult(result);
				}
			}
		});
	}

	protected Result doInBackground(Params... params) {
		return upload(params);
	}

	/** The work of a task that does not override doInBackground. */
	protected Result upload(Params... params) {
		return null;
	}

	protected void onPreExecute() {
	}

	/** Called from the worker thread; the values reach reportProgress on the main thread. */
	@SafeVarargs
	protected final void publishProgress(final Progress... values) {
		if (cancelled) {
			return;
		}
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				reportProgress(values);
			}
		});
	}

	protected void reportProgress(Progress... values) {
		onProgressUpdate(values);
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void deliverResult(Result result) {
		onPostExecute(result);
	}

	protected void onPostExecute(Result result) {
		reportResult(result);
	}

	protected void reportResult(Result result) {
	}

	protected void onCancelled(Result result) {
		onCancelled();
	}

	protected void onCancelled() {
	}

	/** Marks the task cancelled and, if mayInterruptIfRunning, interrupts its worker thread. */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		if (status == Status.FINISHED || cancelled) {
			return false;
		}
		cancelled = true;
		Thread t = worker;
		if (mayInterruptIfRunning && t != null) {
			t.interrupt();
		}
		return true;
	}

	protected void cancel() {
		cancel(true);
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	public final Status getStatus() {
		return status;
	}

	public boolean isRunning() {
		return status == Status.RUNNING;
	}

	public boolean isFinished() {
		return status == Status.FINISHED;
	}

	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}

	public TaskCallback getListener() {
		return listener;
	}

	public void setCallback(TaskCallback callback) {
		this.callback = callback;
	}

	public TaskCallback getCallback() {
		return callback;
	}

	public void setTaskCallback(TaskCallback callback) {
		this.callback = callback;
	}
}
