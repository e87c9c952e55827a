package com.elnoren.email.utils;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements exponential backoff throttling for repeated calls through the
 * {@link #schedule} method. At most one call is 'in flight' at any given time.
 * <p>
 * The exponential backoff uses the following algorithm:<br>
 * <b>1. Initialization:</b><br>
 * <li>minimum interval <code>i_min</code> = 0.15 seconds<br>
 * <li>maximum interval <code>i_max</code> = 2.50 seconds<br>
 * <li>factor <code>F</code> = 2.0<br>
 * <li><br>
 * <b>2. Noting</b><br>
 *
 * <li>Let <code>t_c</code> be the time the last call began<br>
 * <li>Let <code>t_n</code> be the time the current call is being made<br>
 * <li>Let <code>delta</code> = <code>t_n</code> - <code>t_c</code><br>
 * <li>Let <code>window</code> = 0.5 seconds<br>
 * <li>Let <code>i_cur</code> be the current interval<br>
 * <br>
 * <b>3. When a call occurs:</b><br>
 * <li>If <code>delta</code> &lt;= <code>window</code>:<br>
 * <li> - (a) <code>i_cur</code> = <code>i_cur</code> * <code>F</code><br>
 * <li> - (b) If <code>i_cur</code> &gt;= <code>i_max</code>, then<br>
 * <li> - - (i) <code>i_cur</code> = <code>i_max</code><br>
 * <li>
 * <li>Else:<br>
 * <li> - (a) <code>i_cur</code> = <code>i_min</code><br>
 * <br>
 * <li>Set <code>t_c</code> = <code>t_n</code><br>
 */
public class Throttle {
    private static final String TAG = "Throttle.class";

    public static final boolean DEBUG = false;
    /**
     * Represents the lower bound wait time before scheduling callbacks, in milliseconds.
     */
    public static final int DEFAULT_MIN_INTERVAL = 150;

    /**
     * Represents the upper bound wait time before scheduling callbacks, in milliseconds.
     */
    public static final int DEFAULT_MAX_INTERVAL = 2500;

    /**
     * Represents the amount of time after the previous callback to take into account in determine if
     * the next callback will be increasing the back off time. (e.g. if the previous callback occurred
     * within the last BURST_WINDOW_MS ms, the next callback will increase the backoff).
     */
    static final int BURST_WINDOW_MS = 500;

    /**
     * Instances are not synchronized. schedule(), cancel2() and the posted action all touch
     * pendingTask, so they should run on the handler's thread.
     */
    private final Runnable action;
    private final int minInterval;
    private final int maxInterval;
    private final Clock clock;
    private final Timer timer;
    private final Handler handler;
    private final String name;

    private int currentInterval;
    private long lastRunTime;
    private ThrottleTask pendingTask;

    /**
     * One Timer thread is shared by every Throttle, so a slow TimerTask delays all of them. Run
     * only posts to the handler, which keeps that thread free.
     */
    private static Timer sharedTimer = new Timer();

    public Throttle(String name, Runnable action, Handler handler) {
        this(name, action, handler, DEFAULT_MIN_INTERVAL, DEFAULT_MAX_INTERVAL);
    }

    public Throttle(String name, Runnable action, Handler handler, int minInterval, int maxInterval) {
        this(name, action, handler, minInterval, maxInterval, Clock.INSTANCE, sharedTimer);
    }

    Throttle(String name, Runnable action, Handler handler,
             int minInterval, int maxInterval, Clock clock, Timer timer) {

        // Equal bounds are allowed and give a fixed delay. A zero minimum keeps the interval at 0
        // even when it doubles.
        if (maxInterval < minInterval) {
            throw new IllegalArgumentException();
        }

        this.name = name;
        this.action = action;
        this.clock = clock;
        this.timer = timer;
        this.handler = handler;
        this.minInterval = minInterval;
        this.maxInterval = maxInterval;
        this.currentInterval = this.minInterval;
    }

    private void log(String message) {
        LogUtils2.debug(TAG, "Throttle: [" + name + "] " + message);
    }

    private boolean hasPendingTask() {
        return pendingTask != null;
    }

    /**
     * Cancels a pending call if one exists. Otherwise, no-op.
     */
    public void cancel2() {

        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
    }

    /**
     * Example with the defaults: calls arriving ≤500 ms apart give intervals 150, 300, 600, 1200,
     * 2400, then 2500 (capped). A gap over 500 ms resets the interval to 150. lastRunTime starts
     * at 0, so the first call always counts as outside the window.
     */
    void advanceBackoff() {

        long currentTime = clock.now();
        long timeSinceLastRun = currentTime - lastRunTime;
        // Check if there has been a burst of activity
        if (timeSinceLastRun <= BURST_WINDOW_MS) {
            // Increase the back off time if requests continue to excede BURST_WINDOW_MS
            currentInterval *= 2;
            if (currentInterval >= maxInterval) {
                currentInterval = maxInterval;
            }

        } else {
            // Reset the back off time if there haven't been any bursts
            currentInterval = minInterval;
        }

        lastRunTime = currentTime;
    }

    public void schedule() {

        // Backoff advances on every call, even when a task is already pending, so a burst
        // lengthens later delays but never moves the timer already set.
        advanceBackoff();

        // Calls made while a task is pending are merged into it, so the action runs once per
        // pending period.
        if (!hasPendingTask()) {

            pendingTask = new ThrottleTask();
            timer.schedule(pendingTask, currentInterval);

        }
    }

    /**
     * Returns the most recently used interval value.
     */
    int getCurrentInterval() {
        return currentInterval;
    }

    /**
     * Returns the time of the most recent attempt to schedule an action.
     */
    long getLastRunTime() {
        return lastRunTime;
    }

    private class ThrottleTask extends TimerTask {
        private boolean cancelled;

        @Override
        public void run() {
            handler.post(new MainThreadAction());
        }

        @Override
        public boolean cancel() {
            cancelled = true;
            return super.cancel();
        }

        private class MainThreadAction implements Runnable {
            @Override
            public void run() {
                // Cleared before running the action, so a schedule() call made from inside the
                // action starts a new task.
                pendingTask = null;

                // Don't perform actions if this task was cancelled
                // after being posted to the handler.
                if (!cancelled) {
                    action.run();
                }
            }
        }
    }

}
