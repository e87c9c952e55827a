package com.android.common.content;

import android.os.AsyncTask;

/**
 * A reusable background task. execute(params) first asks onPreExecute() on the calling thread;
 * when it returns true, doInBackground(params) runs on a worker thread and its result is handed to
 * onPostExecute(result) on the main thread. The same instance may be executed again once the
 * previous run has delivered; isRunning() tells whether a run is under way.
 */
public abstract class AsyncLoader {

    private volatile boolean running;

    /** Runs on a worker thread with the params given to execute. */
    protected abstract Object doInBackground(Object... params);

    /** Runs on the main thread with the result of doInBackground. */
    protected abstract void onPostExecute(Object result);

    /** Runs on the calling thread before the work starts; returning false skips the run. */
    protected boolean onPreExecute() {
        return true;
    }

    public boolean isRunning() {
        return running;
    }

    public void execute(final Object... params) {
        if (!onPreExecute()) {
            return;
        }
        running = true;
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... ignored) {
                return AsyncLoader.this.doInBackground(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                running = false;
                AsyncLoader.this.onPostExecute(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
