package com.elnoren.core.util;

public interface PriorityRunnable extends Runnable {
	public boolean isRepeating();
	public int getPriority();
	public boolean isDaemon();
	/**
	 * Whether a stopped task can go on from where it stopped.
	 */
	public boolean isResumable();
	/**
	 * How many threads the task works with.
	 */
	public int getThreadCount();
	
	/**
	 * Defaults: the task runs once, at Thread.NORM_PRIORITY, on a daemon thread, on one thread and
	 * cannot be resumed.
	 */
	public static abstract class DefaultPrioritizedRunnable implements PriorityRunnable {
		@Override
		public boolean isRepeating() {
			return false;
		}

		@Override
		public int getPriority() {
			return Thread.NORM_PRIORITY;
		}

		@Override
		public boolean isDaemon() {
			return true;
		}

		@Override
		public boolean isResumable() {
			return false;
		}

		@Override
		public int getThreadCount() {
			return 1;
		}
	}
}
