/*
 * Starts a new EmailPollUtil every ten minutes while a mail session exists; each poll runs on its
 * own thread, so the Timer thread only launches it.
 */
package com.elnoren.email.utils;

import android.content.Context;

import com.elnoren.email.config.AppConfig;

import java.util.Timer;
import java.util.TimerTask;

public class PollTimer {

    private static final long intervalMs = 1000L;
    private Context context;
    private Timer timer;
    private TimerTask task;

    public PollTimer(Context cx) {
        context = cx;
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                if (AppConfig.mailSession != null) {
                    new EmailPollUtil(context).startPoll();
                }
            }
        };
    }

    public void start() {
        if (timer != null) {
            // The first poll is immediate; the period is 1000 ms * 60 * 10 = 600,000 ms, and
            // calling start a second time throws IllegalStateException.
            timer.scheduleAtFixedRate(task, 0, intervalMs * 60 * 10);
        }
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }
}
