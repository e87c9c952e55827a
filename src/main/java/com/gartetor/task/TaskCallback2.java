package com.gartetor.task;

/**
 * A TaskCallback whose stages do nothing, so that a caller overrides only the ones it needs.
 */
public abstract class TaskCallback2 implements TaskCallback {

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
