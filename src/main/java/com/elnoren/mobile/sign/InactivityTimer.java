/*
 * A single-thread scheduler holds at most one pending finish. Each onActivity replaces it with a
 * fresh five-minute one, and shutdown cancels it and stops the scheduler for good.
 */
package com.elnoren.mobile.sign;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Closes the scanner after five minutes without a scan, so the camera is not left running.
 */
public class InactivityTimer {

    /**
     * 5 * 60 = 300 seconds.
     */
    private static final long INACTIVITY_DELAY_SECONDS = 5 * 60;

    private final Activity activity;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> pendingFinish;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    public synchronized void onActivity() {
        cancel();
        // After shutdown nothing new is scheduled, so onActivity then only cancels.
        if (!timer.isShutdown()) {
            pendingFinish = timer.schedule(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            }, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
        }
    }

    private void cancel() {
        if (pendingFinish != null) {
            // true interrupts the finish task if it is already running.
            pendingFinish.cancel(true);
            pendingFinish = null;
        }
    }

    public synchronized void shutdown() {
        cancel();
        timer.shutdownNow();
    }
}
