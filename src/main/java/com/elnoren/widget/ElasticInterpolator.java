/*
 * An elastic easing Interpolator that maps animation progress t to a springy value that overshoots
 * before settling. The type chosen at construction selects the in, out or in-out curve. Each curve
 * returns exactly 0 at t = 0 and 1 at t >= 1. An amplitude below 1 is treated as 1, and a zero
 * period falls back to a default.
 */
package com.elnoren.widget;

import android.view.animation.Interpolator;

import com.elnoren.widget.EasingType.Type;

public class ElasticInterpolator implements Interpolator {

	private Type type;
	private float amplitude;
	private float period;

	public ElasticInterpolator(Type type, float amplitude, float period) {
		this.type = type;
		this.amplitude = amplitude;
		this.period = period;
	}

	@Override
	public float getInterpolation(float t) {
		if (type == Type.IN) {
			return in(t, this.amplitude, this.period);
		} else if (type == Type.OUT) {
			return out(t, this.amplitude, this.period);
		} else if (type == Type.INOUT) {
			return inout(t, this.amplitude, this.period);
		}
		// Reached only when type is null, so the animation then stays at its start value.
		return 0;
	}

	private float in(float t, float amplitude, float period) {

		if (t == 0) {
			return 0.0f;
		}
		if (t >= 1.0f) {
			return 1.0f;
		}
		if (period == 0) {
			period = 0.3f;
		}

		float a;
		float s;

		// The amplitude is clamped to at least 1, so the swing never shrinks below full size. With
		// a = 1, asin(1) is pi/2, so the phase shift equals period / 4, which is why that value is
		// used directly.
		if (amplitude == 0 || amplitude < 1) {
			a = 1;
			s = period / 4;
		} else {
			a = amplitude;
			// The phase shift s is chosen so that a * sin(-2*pi*s/period) equals -1. This keeps
			// the curve starting at the right level for any amplitude.
			s = (float) (period / (2 * Math.PI) * Math.asin(1 / a));
		}

		// t is shifted by -1, so the envelope 2^(10(t-1)) grows from about 0 to 1. For example, t
		// = 0.5 gives 2^-5 = 1/32 of the full swing.
		return (float) -(a * Math.pow(2, 10 * (t -= 1)) * Math.sin((t - s)
				* (2 * Math.PI) / period));
	}

	private float out(float t, float amplitude, float period) {
		if (t == 0) {
			return 0.0f;
		}
		if (t >= 1.0f) {
			return 1.0f;
		}
		if (period == 0) {
			period = 0.3f;
		}

		float a;
		float s;

		if (amplitude == 0 || amplitude < 1) {
			a = 1;
			s = period / 4;
		} else {
			a = amplitude;
			s = (float) (period / (2 * Math.PI) * Math.asin(1 / a));
		}

		// This mirrors the in curve. The envelope 2^(-10t) decays, and the +1 settles the result
		// at the end value.
		return (float) (a * Math.pow(2, -10 * t)
				* Math.sin((t - s) * (2 * Math.PI) / period) + 1.0f);
	}

	private float inout(float t, float amplitude, float period) {
		if (t == 0) {
			return 0.0f;
		}
		if (t >= 1.0f) {
			return 1.0f;
		}
		if (period == 0) {
			period = 0.45000002f;
		}

		float a;
		float s;

		if (amplitude == 0 || amplitude < 1) {
			a = 1;
			s = period / 4;
		} else {
			a = amplitude;
			s = (float) (period / (2 * Math.PI) * Math.asin(1 / a));
		}

		// t is doubled. The first half runs the in curve and the second half runs the out curve,
		// each scaled by 0.5. At t = 0.5 they meet at 0.5.
		if ((t = t * 2) < 1) {
			return (float) (-.5 * (a * Math.pow(2, 10 * (t -= 1)) * Math
					.sin((t - s) * (2 * Math.PI) / period)));
		} else {
			return (float) (a * Math.pow(2, -10 * (t -= 1))
					* Math.sin((t - s) * (2 * Math.PI) / period) * .5 + 1);
		}
	}
}
