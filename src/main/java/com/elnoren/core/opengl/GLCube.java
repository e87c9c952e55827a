package com.elnoren.core.opengl;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLCube extends GLShape {

	public enum Plane {
		Top(0, 0), Bottom(1, 1), Front(2, 0), Back(3, 1), Left(4, 0), Right(5,
				1);
		public final int index;
		public final int order;

		private Plane(int index, int order) {
			this.index = index;
			this.order = order;
		}
	}

	private FloatBuffer[] faces;

	public GLCube() {
		super();
	}

	public GLCube(float width, float height, float length) {
		super();
		setSize(width, height, length);
	}

	public void setSize(float width, float height, float length) {

		float[][] faceCoords = new float[6][];

		faceCoords[0] = new float[] { // Float Buffer for OpenGL
				// Top
				width, height, -length,// Top Right Of The Quad
				-width, height, -length,// Top Left Of The Quad
				-width, height, length, // Bottom Left Of The Quad
				width, height, length, // Bottom Right Of The Quad
		};

		faceCoords[1] = new float[] { // Float Buffer for OpenGL
				// Bottom
				width, -height, length,// Top Right Of The Quad
				-width, -height, length,// Top Left Of The Quad
				-width, -height, -length, // Bottom Left Of The Quad
				width, -height, -length, // Bottom Right Of The Quad
		};

		faceCoords[2] = new float[] { // Float Buffer for OpenGL
				// Front
				width, height, length,// Top Right Of The Quad
				-width, height, length,// Top Left Of The Quad
				-width, -height, length, // Bottom Left Of The Quad
				width, -height, length, // Bottom Right Of The Quad
		};

		faceCoords[3] = new float[] { // Float Buffer for OpenGL
				// Back
				width, -height, -length,// Top Right Of The Quad
				-width, -height, -length,// Top Left Of The Quad
				-width, height, -length, // Bottom Left Of The Quad
				width, height, -length, // Bottom Right Of The Quad
		};

		faceCoords[4] = new float[] { // Float Buffer for OpenGL
				// Left
				-width, height, length, // Top Right Of The Quad
				-width, height, -length,// Top Left Of The Quad
				-width, -height, -length,// Bottom Left Of The Quad
				-width, -height, length, // Bottom Right Of The Quad
		};

		faceCoords[5] = new float[] { // Float Buffer for OpenGL
				// Right
				width, height, -length,// Top Right Of The Quad
				width, height, length, // Top Left Of The Quad
				width, -height, length, // Bottom Left Of The Quad
				width, -height, -length,// Bottom Right Of The Quad
		};

		faces = new FloatBuffer[6];

		for (int i = 0; i < faceCoords.length; i++) {
			faces[i] = toFloatBuffer(faceCoords[i]);
		}
	}

	@Override
	protected void onDraw(GL10 gl) {
		super.onDraw(gl);

		if (faces != null) {
			for (Plane plane : Plane.values()) {
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, faces[plane.index]);
				drawFace(gl, plane);
				gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			}
		}

	}

	protected void drawFace(GL10 gl, Plane plane) {
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
	}

}
