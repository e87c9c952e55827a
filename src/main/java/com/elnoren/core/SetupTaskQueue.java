/*
 * Gathers setup tasks built by the Guice injector and runs the immediate ones on the caller's
 * thread in start(). It then hands itself to the injected executor, so its own run() performs the
 * deferred ones.
 */
package com.elnoren.core;

import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class SetupTaskQueue extends BaseSetupTask {
    @Inject Executor executor;
    @Inject Injector injector;
    ArrayList<BaseSetupTask> deferredTasks = new ArrayList<BaseSetupTask>(5);
    ArrayList<BaseSetupTask> immediateTasks = new ArrayList<BaseSetupTask>(5);

    @Override
    public void run() {
        for (BaseSetupTask task : deferredTasks) {
            try {
                task.run();
            } catch (Exception e) {
                Log.e("SetupTask", e.getMessage(), e);
            }
        }
        // Dropping the list makes the queue single-use; a deferred addTask after this throws
        // NullPointerException.
        deferredTasks = null;
    }

    public void addTask(Class<? extends BaseSetupTask> klass) {
        BaseSetupTask task = injector.getInstance(klass);
        if (task.isImmediate()) {
            immediateTasks.add(task);
        } else {
            deferredTasks.add(task);
        }
    }

    public void start() {
        // Each failing task is only logged, so later tasks still run; every addTask call must come
        // before start.
        for (BaseSetupTask task : immediateTasks) {
            try {
                task.run();
            } catch (Exception e) {
                Log.e("SetupTask", e.getMessage(), e);
            }
        }
        executor.execute(this);
    }
}
