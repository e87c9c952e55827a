/*
 * Keeps two process-wide executors, created when the class loads. One is a single thread that runs
 * tasks one at a time in the order they are submitted. The other is a fixed pool of five threads
 * for independent work. Either can be used from any thread. Shutdown helpers stop gracefully, then
 * force, and can block the caller for up to about 20 seconds.
 */
package com.elnoren.video.support;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

	private static final int corePoolSize = 5;
	private static final int maxPoolSize = 5;
	/**
	 * With core and maximum size both 5, the zero keep-alive does not shrink the pool, because
	 * core threads do not time out by default.
	 */
	private static final long keepAliveTime = 0;
	
	private static ExecutorService singleExecutor;
	private static ExecutorService poolExecutor;
	
	static {
		// The queue is unbounded, so a task that finds all 5 threads busy waits for one; the
		// DiscardPolicy only drops tasks given after shutdownPool.
		ThreadPoolExecutor.DiscardPolicy policy = new ThreadPoolExecutor.DiscardPolicy();
		singleExecutor = Executors.newSingleThreadExecutor();
		LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
		poolExecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.MILLISECONDS, queue, policy);
	}
	
	private TaskExecutor() {}
	
	public static void executeOnPool(Runnable r) {
		poolExecutor.execute(r);
	}
	
	public static void executeSerially(Runnable r) {
		singleExecutor.execute(r);
	}
	
	/**
	 * Waits up to 10 seconds for queued and running tasks to finish. If they have not, it calls
	 * shutdownNow, which interrupts running tasks and drops queued ones, and then waits 10 more
	 * seconds. If the caller is interrupted, its interrupt flag is restored so callers can see it.
	 */
	public static void shutdownAndAwait(ExecutorService executor) {
		executor.shutdown();
		try {
			if (!executor.awaitTermination(10, TimeUnit.SECONDS)) {
				executor.shutdownNow();
				if (!executor.awaitTermination(10, TimeUnit.SECONDS)) {
					System.err.println("Pool did not terminate");
				}
			}
		} catch (InterruptedException ie) {
			executor.shutdownNow();
			Thread.currentThread().interrupt();
		}
	}
	
	/**
	 * Stops only the pool; the single-thread executor keeps running. A stopped pool cannot be
	 * restarted, so later executeOnPool calls are discarded.
	 */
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
