/*
 * A thin wrapper that lets subclasses override upload, updateProgress and onUploadFinished instead
 * of AsyncTask's own callbacks, with each call passed through a private inner Worker. The Worker
 * is the real AsyncTask: execute, cancel and publishProgress go to it, and its callbacks call back
 * into the outer instance.
 */
package com.elnoren.download;

import android.os.AsyncTask;

/**
 * Background transfer with progress, on AsyncTask's pool: upload runs off the main thread,
 * onPreExecute, updateProgress (from publishProgress) and onUploadFinished on it. A cancelled task
 * gets no onUploadFinished.
 */
public abstract class MyAsyncTask<Params, Progress, Result> {

    /**
     * One Worker per instance, and an AsyncTask runs only once, so execute can be called only once
     * on each MyAsyncTask.
     */
    private final Worker worker = new Worker();

    protected void onPreExecute() {
    }

    protected abstract Result upload(Params... params);

    protected void updateProgress(Progress... values) {
    }

    protected void onUploadFinished(Result result) {
    }

    @SafeVarargs
    protected final void publishProgress(Progress... values) {
        // The call goes through Worker.publish because AsyncTask.publishProgress is protected and
        // can only be called from the subclass.
        worker.publish(values);
    }

    @SafeVarargs
    public final void execute(Params... params) {
        // With THREAD_POOL_EXECUTOR, tasks run side by side instead of one after another on
        // AsyncTask's default serial executor.
        worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public void cancel() {
        // true interrupts the background thread if upload is already running.
        worker.cancel(true);
    }

    private class Worker extends AsyncTask<Params, Progress, Result> {

        void publish(Progress[] values) {
            publishProgress(values);
        }

        @Override
        protected void onPreExecute() {
            MyAsyncTask.this.onPreExecute();
        }

        @Override
        protected Result doInBackground(Params... params) {
            return upload(params);
        }

        @Override
        protected void onProgressUpdate(Progress... values) {
            updateProgress(values);
        }

        @Override
        protected void onPostExecute(Result result) {
            onUploadFinished(result);
        }
    }
}
