/*
 * Groups child animations that run against the same shape. startAt gives every child the same
 * start time, and update steps all children each frame and merges their started and ended states
 * into the set's own listener calls. The set's duration grows as children are added. pause pushes
 * the set's duration, interpolator and start offset down to the children, and resume undoes the
 * offset change.
 */
package com.elnoren.core.opengl;

import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class AnimationSet2 extends Animation2 {

	private static final int FLAG_CHILD_OFFSETS = 0x8;
	private static final int FLAG_OWN_DURATION = 0x20;
	private static final int FLAG_SHARE_INTERPOLATOR = 0x10;
	private ArrayList<Animation2> animations = new ArrayList<Animation2>();
	private int flags = 0;
	/**
	 * Each child's offset from before pause added the set offset; resume restores these values.
	 * Null when offsets are not shared.
	 */
	private long[] childOffsets;
	private long lastEnd;

	public AnimationSet2(boolean shareInterpolator) {
		setFlag(FLAG_SHARE_INTERPOLATOR, shareInterpolator);
		resetTiming();
	}

	private void setFlag(int mask, boolean value) {
		if (value) {
			flags |= mask;
		} else {
			flags &= ~mask;
		}
	}

	private void resetTiming() {
		startTime = 0;
		duration = 0;
	}

	@Override
	public void setStartOffset(long startOffset) {
		flags |= FLAG_CHILD_OFFSETS;
		super.setStartOffset(startOffset);
	}

	@Override
	public void setDuration(long durationMillis) {
		flags |= FLAG_OWN_DURATION;
		super.setDuration(durationMillis);
	}

	public void addAnimation(Animation2 animation) {
		animations.add(animation);

		// Duration spans from the set offset to the latest child end: with set offset 0, child A
		// (offset 0, 600 ms) gives 600, then child B (offset 400, 500 ms) lifts lastEnd and
		// duration to 900.
		if (animations.size() == 1) {
			duration = animation.getStartOffset() + animation.getDuration();
			lastEnd = startOffset + duration;
		} else {
			lastEnd = Math.max(lastEnd,
					startOffset + animation.getStartOffset() + animation.getDuration());
			duration = lastEnd - startOffset;
		}
	}

	@Override
	public void startAt(long startTimeMillis) {
		super.startAt(startTimeMillis);

		final ArrayList<Animation2> list = animations;
		final int size = list.size();

		for (int i = 0; i < size; i++) {
			final Animation2 a = list.get(i);
			a.startAt(startTimeMillis);
		}
	}

	@Override
	public long getStartTime() {
		// Earliest child start; Long.MAX_VALUE when the set is empty.
		long startTime = Long.MAX_VALUE;

		final ArrayList<Animation2> list = animations;
		final int count = list.size();

		for (int i = 0; i < count; i++) {
			final Animation2 a = list.get(i);
			startTime = Math.min(startTime, a.getStartTime());
		}

		return startTime;
	}

	@Override
	public long getDuration() {
		long duration = 0;
		final ArrayList<Animation2> animations = this.animations;
		final int count = animations.size();
		final boolean durationSet = (flags & FLAG_OWN_DURATION) == FLAG_OWN_DURATION;

		// Without setDuration this is the longest child duration alone, e.g. 600 for the children
		// above, not the 900 span held in the field.
		if (durationSet) {
			duration = this.duration;
		} else {
			// Use the longest child duration
			for (int i = 0; i < count; i++) {
				final Animation2 a = animations.get(i);
				duration = Math.max(duration, a.getDuration());
			}
		}
		return duration;
	}

	@Override
	public boolean update(long curTime, GLShape shape) {
		boolean ended = true;
		boolean started = false;
		boolean active = false;

		final ArrayList<Animation2> children = animations;
		final int count = children.size();

		// Children update from last to first on the same shape, so where two change the same
		// value, the earlier-added child writes last.
		for (int i = count - 1; i >= 0; --i) {
			final Animation2 a = children.get(i);
			final boolean more = a.update(curTime, shape);
			active = active || more;
			started = started || a.hasStarted();
			// The set counts as ended only when every child has; an empty set counts as ended.
			ended = a.hasEnded() && ended;
		}

		if (started && !this.started) {
			if (listener != null) {
				listener.onAnimationStart(this);
			}
			this.started = true;
		}

		// Fires onAnimationEnd whenever the merged ended state differs from the stored one.
		if (ended != this.ended) {
			if (listener != null) {
				listener.onAnimationEnd(this);
			}
			this.ended = ended;
		}

		// The set's own active field is not read; the result is true while any child reports more
		// frames.
		return active;
	}

	@Override
	public void pause(GLShape shape) {
		super.pause(shape);

		final boolean durationSet = (flags & FLAG_OWN_DURATION) == FLAG_OWN_DURATION;
		final boolean interpolatorSet = (flags & FLAG_SHARE_INTERPOLATOR) == FLAG_SHARE_INTERPOLATOR;
		final boolean offsetsSet = (flags & FLAG_CHILD_OFFSETS) == FLAG_CHILD_OFFSETS;

		if (interpolatorSet) {
			initInterpolator();
		}

		final ArrayList<Animation2> children = animations;
		final int count = children.size();

		final long duration = this.duration;
		final Interpolator interpolator = this.interpolator;
		final long offset = this.startOffset;
		long[] pause = childOffsets;

		// Each pause adds the set offset to the child's current offset: set 200 and child 100 give
		// 300 and store 100, so a second pause before resume adds 200 again.
		if (offsetsSet) {
			if (pause == null || pause.length != count) {
				pause = childOffsets = new long[count];
			}
		} else {
			if (pause != null) {
				pause = null;
				childOffsets = null;
			}
		}

		for (int i = 0; i < count; i++) {
			final Animation2 a = children.get(i);
			if (durationSet) {
				a.setDuration(duration);
			}
			if (interpolatorSet) {
				a.setInterpolator(interpolator);
			}
			if (offsetsSet) {
				long childOffset = a.getStartOffset();
				a.setStartOffset(childOffset + offset);
				pause[i] = childOffset;
			}

			a.pause(shape);
		}
	}

	@Override
	public void resume() {
		super.resume();
		restoreChildOffsets();
	}

	void restoreChildOffsets() {
		final long[] offsets = childOffsets;
		// Does nothing when no offsets were saved, i.e. setStartOffset was never called on the
		// set.
		if (offsets == null)
			return;

		final ArrayList<Animation2> children = animations;
		final int count = children.size();

		for (int i = 0; i < count; i++) {
			final Animation2 a = children.get(i);
			a.setStartOffset(offsets[i]);
		}
	}

	public List<Animation2> getAnimations() {
		// Returns the live list; adding through it skips the duration update in addAnimation.
		return animations;
	}

}
