/*
 * Time-driven animation for GL shapes. Callers start or reset it, then call update each frame with
 * the current time; update maps elapsed time to a 0 to 1 fraction, runs it through the
 * interpolator and hands the result to applyTransformation. The start callback fires on the first
 * applied frame, and the end callback fires once on expiry, cancel or finish. Subclasses override
 * applyTransformation to change the shape.
 */
package com.elnoren.core.opengl;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public abstract class Animation2 {
	/**
	 * Set by pause and cleared by resume; update does not read it.
	 */
	boolean paused = false;

	public static interface AnimationListener {
		void onAnimationStart(Animation2 animation);

		void onAnimationEnd(Animation2 animation);

	}

	private boolean active = true;
	/**
	 * -1 means the start time is taken from the first update call.
	 */
	long startTime = -1;
	long duration = 600;
	boolean ended = false;
	boolean started = false;
	boolean reversed = false;
	Interpolator interpolator;
	long startOffset;
	AnimationListener listener;

	public void setListener(AnimationListener listener) {
		this.listener = listener;
	}

	/**
	 * Called when a shape starts this animation. The listener set above stays as it is;
	 * subclasses take the shape's current values as their start values here.
	 */
	public void setListener(GLShape shape) {
	}

	public AnimationListener getListener() {
		return listener;
	}

	protected void initInterpolator() {
		if (interpolator == null) {
			interpolator = new AccelerateDecelerateInterpolator();
		}
	}

	public Animation2() {
		this.initInterpolator();
	}

	public long getStartOffset() {
		return startOffset;
	}

	public void reset() {
		this.startAt(-1);
	}

	public void start() {
		this.startAt(AnimationUtils.currentAnimationTimeMillis());
	}

	public void setDuration(long durationMillis) {
		if (durationMillis < 0) {
			throw new IllegalArgumentException(
					"Animation duration cannot be negative");
		}
		this.duration = durationMillis;
	}

	public void setStartOffset(long startOffset) {
		this.startOffset = startOffset;
	}

	public void startAt(long startTimeMillis) {
		this.startTime = startTimeMillis;
		this.ended = false;
		this.started = false;
		this.active = true;
	}

	public boolean update(long curTime, GLShape shape) {
		if (!active) {
			return false;
		}

		if (startTime == -1) {
			startTime = curTime;
		}

		final long offset = getStartOffset();
		final long duration = this.duration;

		float normalizedTime;
		if (duration != 0) {
			// Example: start 1000, offset 100, duration 600 and curTime 1400 give (1400 - 1100) /
			// 600 = 0.5; before start plus offset the value is negative and is clamped to 0 below.
			normalizedTime = ((float) (curTime - (startTime + offset)))
					/ (float) duration;
		} else {
			// time is a step-change with a zero duration
			normalizedTime = curTime < startTime ? 0.0f : 1.0f;
		}

		final boolean expired = normalizedTime >= 1.0f;
		// Once the fraction reaches 1 the animation deactivates, so this frame is its last and
		// later calls return false at the top.
		active = !expired;

		normalizedTime = Math.max(Math.min(normalizedTime, 1.0f), 0.0f);

		if (reversed) {
			normalizedTime = 1.0f - normalizedTime;
		}

		if (normalizedTime >= 0.0f && normalizedTime <= 1.0f) {
			final float interpolatedTime = interpolator
					.getInterpolation(normalizedTime);

			// The first frame always applies, even at clamped time 0 during the start offset, so
			// the shape takes its start state; later frames at 0 are skipped.
			if (!started) {
				if (listener != null) {
					listener.onAnimationStart(this);
				}
				this.applyTransformation(interpolatedTime, shape);
				started = true;
			} else if (normalizedTime > 0.0f) {
				this.applyTransformation(interpolatedTime, shape);
			}
		}

		// ended limits onAnimationEnd to one call per run; startAt clears it.
		if (expired && !ended) {
			ended = true;
			if (listener != null) {
				listener.onAnimationEnd(this);
			}
		}

		return active;
	}

	public void pause(GLShape shape) {
		this.resume();
		paused = true;
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * Applies a given fraction directly, ignoring timing, the active flag and listeners; the value
	 * is clamped, reversed if set, then interpolated.
	 */
	public void applyNormalized(float normalizedTime, GLShape shape) {

		normalizedTime = Math.max(Math.min(normalizedTime, 1.0f), 0.0f);

		if (reversed) {
			normalizedTime = 1.0f - normalizedTime;
		}

		if (normalizedTime >= 0.0f && normalizedTime <= 1.0f) {
			final float interpolatedTime = interpolator
					.getInterpolation(normalizedTime);

			this.applyTransformation(interpolatedTime, shape);
		}
	}

	public void setInterpolator(Interpolator i) {
		this.interpolator = i;
	}

	public Interpolator getInterpolator() {
		return interpolator;
	}

	public void resume() {
		active = true;
		paused = false;
	}

	public void cancel() {
		if (started && !ended) {
			if (listener != null) {
				listener.onAnimationEnd(this);
			}
			ended = true;
		}
		// Later update calls return false because active is off; only startAt or reset reactivates
		// the animation.
		startTime = Long.MIN_VALUE;
		active = false;
	}

	/**
	 * Unlike cancel, this fires the end callback without deactivating, so update keeps applying
	 * frames.
	 */
	public void finish() {
		if (started && !ended) {
			ended = true;

			if (listener != null) {
				listener.onAnimationEnd(this);
			}
		}
	}

	public long getDuration() {
		return duration;
	}

	public long getStartTime() {
		return startTime;
	}

	public boolean hasStarted() {
		return started;
	}

	public boolean hasEnded() {
		return ended;
	}

	public void setReversed(boolean r) {
		reversed = r;
	}

	/**
	 * 执行动画的方法
	 * 
	 * @param interpolatedTime
	 *            时间因子
	 * @param shape
	 *            图形
	 */
	protected void applyTransformation(float interpolatedTime, GLShape shape) {

	}

}
