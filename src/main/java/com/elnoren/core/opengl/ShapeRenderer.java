package com.elnoren.core.opengl;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGLES 渲染实现，把渲染回调转交给设置的 {@link GLShape}
 * <ul>
 * <li>{@link #onSurfaceCreated(GL10, EGLConfig)}：
 * 视图创建时，初始化GL状态并调用 {@link GLShape#onCreate(GL10)}</li>
 * <li>{@link #onSurfaceChanged(GL10, int, int)}: 视图尺寸变化时，重设投影并调用
 * {@link GLShape#onSurfaceChanged(GL10, int, int)}</li>
 * <li>{@link #onDrawFrame(GL10)}: 每帧调用，清屏后调用 {@link GLShape#draw(GL10)}</li>
 * </ul>
 */
public class ShapeRenderer implements GLSurfaceView.Renderer {

	/**
	 * When this is null the renderer still sets up the GL state, clears the screen and checks for
	 * errors.
	 */
	GLShape shape;

	/**
	 * Called once per surface creation, before the shape's onCreate, so the shape can rely on
	 * depth testing and back-face culling.
	 */
	protected void setupGL(GL10 gl, EGLConfig config) {
		// 逆时针顶点连接渲染，const: GL_CCW(counter-clockwise,逆时针)
		gl.glFrontFace(GL10.GL_CCW);
		// 着色模型: GL_SMOOTH(色彩平滑过渡)
		gl.glShadeModel(GL10.GL_SMOOTH);

		// 清屏颜色
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		// 深度缓冲清除值
		gl.glClearDepthf(1.0f);

		// 启用深度测试
		gl.glEnable(GL10.GL_DEPTH_TEST);
		// 深度缓冲值比较函数
		gl.glDepthFunc(GL10.GL_LEQUAL);

		// 启用面剔除
		gl.glEnable(GL10.GL_CULL_FACE);
		// 剔除面向，const: GL_FRONT(前), GL_BACK(后)
		gl.glCullFace(GL10.GL_BACK);

		// 透视修正质量
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
	}

	/**
	 * Each frame's model-view matrix starts from identity, so the shape transforms do not build up
	 * from frame to frame.
	 */
	protected void clearScreen(GL10 gl) {
		// 清除颜色缓冲区以及深度缓冲区
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		// 重置当前的模型视图矩阵
		gl.glLoadIdentity();
	}

	/**
	 * The aspect ratio is fixed at 1:1, so a surface that is not square shows the image stretched.
	 */
	protected void setupProjection(GL10 gl, int width, int height) {
		// 重置当前视图尺寸
		gl.glViewport(0, 0, width, height);

		// 选择投影操作
		gl.glMatrixMode(GL10.GL_PROJECTION);
		// 重置当前的投影矩阵至原始状态
		gl.glLoadIdentity();

		// A near plane of 0.01 against a far plane of 100 gives a 1:10000 range, which lowers
		// depth precision.
		final float zNear = 0.01f, zFar = 100.0f; // 可视近点和远点位置
		GLU.gluPerspective(gl, 45.0f, 1.0f, zNear, zFar); // 45度视角，宽高比1:1

		// 选择视图矩阵，才能接收模型变换
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		// 重置当前视图为原始状态
		gl.glLoadIdentity();
	}

	/**
	 * Final so that the GL setup always comes before the shape's onCreate.
	 */
	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		setupGL(gl, config);
		if (shape != null)
			shape.onCreate(gl);
	}

	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		setupProjection(gl, width, height);
		if (shape != null)
			shape.onSurfaceChanged(gl, width, height);
	}

	/**
	 * The error check runs after every frame, and any GL error raised during the shape's drawing
	 * throws on the GL thread.
	 */
	@Override
	public final void onDrawFrame(GL10 gl) {
		clearScreen(gl);
		if (shape != null)
			shape.draw(gl);
		int errorCode = gl.glGetError();
		if (errorCode != GL10.GL_NO_ERROR)
			throw new RuntimeException("Opengl got a error(" + errorCode
					+ ") " + GLU.gluErrorString(errorCode) + ".");
	}

	public void setShape(GLShape shape) { this.shape = shape; }
}
