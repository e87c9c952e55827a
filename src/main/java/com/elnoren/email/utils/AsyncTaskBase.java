package com.elnoren.email.utils;

import android.os.AsyncTask;

/**
 * Background task without parameters or progress that forwards its result of type T to onResult on
 * the main thread.
 */
public abstract class AsyncTaskBase<T> extends AsyncTask<Void, Void, T> {
    /**
     * @param aVoid 传递回来的参数
     */
    @Override
    protected void onPostExecute(T aVoid) {
        super.onPostExecute(aVoid);
        onResult(aVoid);
    }

    /**
     * 回调方式
     *
     * @param t
     */
    public abstract void onResult(T t);

}
