package com.gartetor.task;

/**
 * A TaskCallback that only wants the result: the start and progress stages do nothing.
 */
public abstract class SimpleTaskCallback implements TaskCallback {

	@Override
	public void onPreExecute() {
	}

	@Override
	public abstract void onPostExecute(Object result);

	@Override
	public void onUpdateProgress(Object progress) {
	}
}
