package com.gartetor.task;

/**
 * A TaskCallback whose stages do nothing unless overridden.
 */
public abstract class TaskListener implements TaskCallback {

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute(Object result) {
	}

	@Override
	public void onUpdateProgress(Object progress) {
	}
}
