package com.gartetor.task;

/**
 * Receives the stages of a background task on the main thread: before it starts, each progress
 * item it reports, and its result.
 */
public interface TaskCallback {

	void onPreExecute();

	void onPostExecute(Object result);

	void onUpdateProgress(Object progress);
}
