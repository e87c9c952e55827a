package com.elnoren.core.util;

public interface PriorityRunnable extends Runnable {
	public boolean isRepeating();
	public int getPriority();
	
	/**
	 * Defaults: the task runs once, at Thread.NORM_PRIORITY.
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
	}
}
