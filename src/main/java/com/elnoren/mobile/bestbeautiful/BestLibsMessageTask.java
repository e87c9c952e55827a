/*
 * Fetches a message from the URL in the first task parameter and hands the parsed text to the
 * registered TaskCallback, which is told before the run and given the result after it.
 */
package com.elnoren.mobile.bestbeautiful;

import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

/**
 * 得到消息的异步任务
 */
public class BestLibsMessageTask extends MyAsyncTask {
	TaskCallback listener = null;

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((String) result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadMessage((String[]) params);
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	/**
	 * Only params[0] is read, so an empty parameter array fails here.
	 */
	protected String loadMessage(String... params) {
		return BestLibsParser.parseErrorMessage(params[0]);
	}

	protected void deliverResult(String result) {
		if (listener != null) {
			listener.onPostExecute(result);
		}
		// Clearing the listener means a callback receives at most one result from this task.
		listener = null;
	}

	@Override
	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}

}
