/*
 * Counts down whole seconds on the creating thread's Looper, reporting start, each tick and finish
 * to an optional listener. One reusable Runnable reposts itself after each decrement until the
 * count reaches zero; stop removes it and marks it cancelled.
 */
package com.elnoren.mobile.login;

import android.os.Handler;

public class CountdownTimer {
	
	private Handler handler = new Handler();
	private TickRunnable tickRunnable = new TickRunnable();
	private CountdownListener listener;
	private int intervalSeconds = 1;
	private int secondsLeft;
	
	public void start(int seconds, int interval) {
		this.secondsLeft = seconds;
		this.intervalSeconds = interval;
		handler.postDelayed(tickRunnable, interval * 1000);
		if (listener != null) {
			listener.onStart();
		}
	}
	
	public void stop() {
		handler.removeCallbacks(tickRunnable);
		tickRunnable.cancel();
	}
	
	public void setListener(CountdownListener listener) {
		this.listener = listener;
	}

	private class TickRunnable implements Runnable {
		
		private boolean cancelled;

		@Override
		public void run() {
			if (cancelled)
				return;
			// With start(60, 1) the ticks report 59 down to 1 at one-second steps, then the 60th
			// run calls onFinish without reposting.
			secondsLeft--;
			if (secondsLeft == 0) {
				if (listener != null) {
					listener.onFinish();
				}
			} else {
				handler.postDelayed(tickRunnable, intervalSeconds * 1000);
				if (listener != null) {
					listener.onTick(secondsLeft);
				}
			}
		}
		
		public void cancel() {
			cancelled = true;
		}
	}

	public interface CountdownListener {
		public void onStart();
		
		public void onTick(int secondsLeft);
		
		public void onFinish();		
	}
}
