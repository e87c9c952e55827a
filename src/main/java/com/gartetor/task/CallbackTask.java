package com.gartetor.task;

/**
 * Runs a Worker's doWork off the main thread and tells a TaskListener, on the main thread, before
 * it starts (onPreExecute) and when it is done (onPostExecute, with no result).
 */
public class CallbackTask extends MyAsyncTask<Void, Object, Object> {

	/** The work to run in the background. */
	public static abstract class Worker {
		public abstract void doWork();
	}

	private Worker worker;
	private TaskListener taskListener;

	public void setWorker(Worker worker) {
		this.worker = worker;
	}

	public void setTaskListener(TaskListener taskListener) {
		this.taskListener = taskListener;
	}

	@Override
	protected void onPreExecute() {
		if (taskListener != null) {
			taskListener.onPreExecute();
		}
	}

	@Override
	protected Object doInBackground(Void... params) {
		if (worker != null) {
			worker.doWork();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (taskListener != null) {
			taskListener.onPostExecute(result);
		}
	}
}
