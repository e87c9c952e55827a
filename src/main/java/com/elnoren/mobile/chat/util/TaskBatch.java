/*
 * Counts completions of tasks run on executors and calls onComplete once, on the task whose
 * completion finishes the batch, from that executor's thread. The target is fixedTaskCount when it
 * is positive; otherwise it is the number submitted so far, which can be met before later tasks
 * are submitted.
 */
package com.elnoren.mobile.chat.util;

import java.util.concurrent.Executor;

/**
 * 等待一系列任务都完成。
 */
public class TaskBatch {
    /**
     * Written only inside the counters lock, so onComplete runs at most once.
     */
    private boolean finished = false;
    private int fixedTaskCount;
    private Counters counters;

    public abstract static class Task {
        public abstract void run2();

        public abstract void onComplete();
    }

    private class Counters {
        private int expectedCount = 0;
        private int completedCount = 0;
    }

    /**
     * 通过设置fixedTaskCount可以确保所有任务全部被提交之后才报告完毕。
     */
    public TaskBatch(int fixedTaskCount) {
        this.fixedTaskCount = fixedTaskCount;
        this.counters = new Counters();
    }

    public void submit(final Task task, Executor executor) {
        // 如果fixedTaskCount大于0，就可能出现所有已经提交的任务都完成，但是后续还有任务却没有提交的情况。此时的全部完成状态就是不符合预期的状态。
        if (fixedTaskCount <= 0) {
            ++counters.expectedCount;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.run2();

                synchronized (counters) {
                    ++counters.completedCount;

                    if (!finished && completeReported()) {
                        finished = true;
                        // Example: with fixedTaskCount 3, only the third task to finish gets
                        // onComplete; the other two never do.
                        task.onComplete();
                    }
                }
            }

            private boolean completeReported() {
                if (fixedTaskCount > 0) {
                    return counters.completedCount == fixedTaskCount;
                } else {
                    return counters.completedCount == counters.expectedCount;
                }
            }
        });
    }


    public boolean isFinished() {
        return finished;
    }

    public int getCompletedCount() {
        return counters.completedCount;
    }
}
