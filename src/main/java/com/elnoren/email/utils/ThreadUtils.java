/*
 * Creates two shared executors at class load: a single-thread executor that runs tasks one at a
 * time in submit order, and a fixed five-thread pool with a five-slot queue that drops overflow.
 * Static helpers submit to them and shut pools down with a bounded wait.
 */
package com.elnoren.email.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程工具
 */

public class ThreadUtils {
    private static final int CORE_POOL_SIZE = 5;
    private static final int MAX_POOL_SIZE = 5;
    /**
     * Keep-alive has no effect because core and maximum sizes are equal and core threads do not
     * time out by default.
     */
    private static final long KEEP_ALIVE = 0L;

    private static final int TASK_QUEUE_CAPACITY = 5;

    /**
     * Its queue is unbounded, so tasks wait rather than being dropped.
     */
    private static ExecutorService singleExecutor = Executors.newSingleThreadExecutor();

    private static ExecutorService poolExecutor;

    static {
        // 默认配置为固定线程池（5－5） 队列任务数为 5，队列已满任务丢弃（TASK_QUEUE_CAPACITY 任务队列个数大小过大会有内存溢出风险，请注意使用）
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(TASK_QUEUE_CAPACITY);
        // DiscardPolicy drops rejected tasks silently: with five tasks running and five queued, an
        // eleventh is lost without an exception, and tasks submitted after shutdownPool are
        // dropped the same way.
        RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardPolicy();
        poolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE, TimeUnit.MILLISECONDS, workQueue, handler);
    }

    private ThreadUtils() {
    }

    /**
     * 放到线程池执行一个 Runnable
     * 线程池设计为：
     * 最大、核心线程数为 5
     * 队列任务数为 5
     * 队列已满任务丢弃
     * 			(TASK_QUEUE_CAPACITY 任务队列个数大小过大会有内存溢出风险，请注意使用)
     *
     * @param task Runnable
     */
    public static void executeOnPool(Runnable task) {
        poolExecutor.execute(task);
    }

    /**
     * 在单线程线程池中执行 Runnable
     *
     * @param task Runnable
     */
    public static void executeSingle(Runnable task) {
        singleExecutor.execute(task);
    }

    /**
     * 关闭线程池，10 秒等待任务结束
     *
     * @param pool 线程池
     */
    public static void shutdownAndAwait(ExecutorService pool) {
        pool.shutdown();
        try {
            // The caller can block for up to 20 seconds: 10 for queued tasks to finish, then 10
            // more after shutdownNow interrupts running ones.
            if (!pool.awaitTermination(10, TimeUnit.SECONDS)) {
                pool.shutdownNow();
                if (!pool.awaitTermination(10, TimeUnit.SECONDS)) {
                    System.err.println("Pool did not terminate");
                }
            }
        } catch (InterruptedException ie) {
            pool.shutdownNow();
            // Restores the interrupt flag so that callers up the stack still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    public static void shutdownPool() {
        poolExecutor.shutdown();
        try {
            if (!poolExecutor.awaitTermination(10, TimeUnit.SECONDS)) {
                poolExecutor.shutdownNow();
                if (!poolExecutor.awaitTermination(10, TimeUnit.SECONDS)) {
                    System.err.println("Pool did not terminate");
                }
            }
        } catch (InterruptedException ie) {
            poolExecutor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

}
