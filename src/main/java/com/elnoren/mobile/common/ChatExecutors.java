package com.elnoren.mobile.common;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread pools for background work (chat, contacts, notes, caches): one shared pool, and pools of
 * their own for callers that size them.
 */
public class ChatExecutors {

    private static final int DEFAULT_POOL_SIZE = 5;
    private static final int DEFAULT_KEEP_ALIVE_SECONDS = 30;

    private static final Executor EXECUTOR = newExecutor(DEFAULT_POOL_SIZE, DEFAULT_POOL_SIZE,
            DEFAULT_KEEP_ALIVE_SECONDS);

    private ChatExecutors() {
    }

    public static Executor getExecutor() {
        return EXECUTOR;
    }

    /**
     * A pool of corePoolSize to maximumPoolSize threads; idle threads, core ones too, end after
     * keepAliveSeconds. Tasks beyond the running threads wait in an unbounded queue.
     */
    public static Executor newExecutor(int corePoolSize, int maximumPoolSize, int keepAliveSeconds) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveSeconds,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    private static class NamedThreadFactory implements ThreadFactory {

        private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String prefix = "chat-pool-" + POOL_NUMBER.getAndIncrement() + "-thread-";

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, prefix + threadNumber.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    }
}
