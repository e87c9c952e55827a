/*
 * Animates the fog start distance of the shape's GL context, moving linearly from startValue to
 * endValue.
 */
package com.elnoren.core.opengl;

import javax.microedition.khronos.opengles.GL10;

public class FogAnimation extends Animation2 {

	float startValue;
	float endValue;

	public FogAnimation(float startValue, float endValue) {
		this.endValue = endValue;
		this.startValue = startValue;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, GLShape shape) {
        final GL10 gl = shape.getGL();
		// E.g. 10 to 30 at time 0.25 sets 15.
		gl.glFogf(GL10.GL_FOG_START, startValue + (endValue - startValue)
				* interpolatedTime);
	}

}
