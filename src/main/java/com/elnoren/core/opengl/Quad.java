package com.elnoren.core.opengl;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Quad extends GLShape {

	private FloatBuffer vertices;

	public Quad() {
		super();
	}

	public Quad(float width, float height) {
		super();
		setSize(width, height);
	}

	public void setSize(float width, float height) {

		float[] coords = { // Float Buffer for OpenGL

		width, height,// Top Right Of The Quad
				-width, height,// Top Left Of The Quad
				-width, -height, // Bottom Left Of The Quad
				width, -height, // Bottom Right Of The Quad
		};

		vertices = toFloatBuffer(coords);
	}

	@Override
	protected void onDraw(GL10 gl) {
		super.onDraw(gl);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		drawQuad(gl);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

	protected void drawQuad(GL10 gl) {
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
	}

}
