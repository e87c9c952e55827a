package com.calvodor.foundation.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A thread with its own Looper that runs submitted tasks one after another. execute runs the task
 * at once when called on this thread and queues it otherwise; asyExecute always queues.
 */
public class LooperExecutor extends Thread {
    private static final String TAG = "LooperExecutor";
    private final Object looperStartedEvent = new Object();
    private Handler handler = null;
    private boolean running = false;
    private long threadId;

    @Override
    public void run() {
        Looper.prepare();
        synchronized (looperStartedEvent) {
            handler = new Handler();
            threadId = Thread.currentThread().getId();
            looperStartedEvent.notifyAll();
        }
        Looper.loop();
    }

    /** Starts the thread and returns once its Looper can take tasks. */
    public synchronized void requestStart() {
        if (running) {
            return;
        }
        running = true;
        handler = null;
        start();
        synchronized (looperStartedEvent) {
            while (handler == null) {
                try {
                    looperStartedEvent.wait();
                } catch (InterruptedException e) {
                    RKCloudLog.e(TAG, "Can not start looper thread");
                    running = false;
                    return;
                }
            }
        }
    }

    /** Lets the queued tasks end and stops the thread's Looper. */
    public synchronized void requestStop() {
        if (!running) {
            return;
        }
        running = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Looper.myLooper().quit();
            }
        });
    }

    public boolean checkOnLooperThread() {
        return Thread.currentThread().getId() == threadId;
    }

    public synchronized void execute(Runnable runnable) {
        if (!running) {
            RKCloudLog.w(TAG, "Running looper executor without calling requestStart()");
            return;
        }
        if (checkOnLooperThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public synchronized void asyExecute(Runnable runnable) {
        if (!running) {
            RKCloudLog.w(TAG, "Running looper executor without calling requestStart()");
            return;
        }
        handler.post(runnable);
    }
}
