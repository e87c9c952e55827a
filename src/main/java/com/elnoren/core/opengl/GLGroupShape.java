package com.elnoren.core.opengl;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * 复合型GLShape，其{@link #onDraw(GL10)}方法被重写为依次执行{@link #drawChild(GL10, int, GLShape)}
 */
public class GLGroupShape extends GLShape {

	/** Shape列表 **/
	final ArrayList<GLShape> children = new ArrayList<GLShape>(12);


	/**
	 * The parent's hook runs first, then each child in list order, each inside a push/pop so a
	 * child's matrix changes do not leak.
	 */
	@Override
	protected void onViewportChanged(GL10 gl, int width, int height) {
		super.onViewportChanged(gl, width, height);
		// 通知子组件修改Shape Surface
		for (GLShape child : children) {
			// 保存矩阵，避免子Shape的变换影响本Shape
			gl.glPushMatrix();
			// The child's listener also receives the size change.
			child.onSurfaceChanged(gl, width, height);
			gl.glPopMatrix();
		}
	}

	/**
	 * The group creates its own loaders before its children do, so the children's GPU names are
	 * allocated after the parent's.
	 */
	@Override
	protected void onCreate(GL10 gl) {
		super.onCreate(gl);
		// 执行子shape的Create操作
		for (GLShape child : children) {
			gl.glPushMatrix();
			// Children added after this point are never created, and their FLAG_CREATED stays
			// unset.
			child.onCreate(gl);
			gl.glPopMatrix();
		}
	}

	@Override
	protected void onDraw(GL10 gl) {
		// The group's own drawing comes first, so the children are drawn on top of it.
		super.onDraw(gl);

		// Draw 子组件
		int length = getChildCount();
		// The count is read once, so a child added during this loop is not drawn until the next
		// frame.
		for (int i = 0; i < length; i++) {
			// Each child starts from the group's transformed matrix, not from a sibling's.
			gl.glPushMatrix();
			drawChild(gl, i, getChild(i));
			gl.glPopMatrix();
		}
	}
	/**
	 * 绘制子组件
	 *
	 * @param gl
	 *            GL10
	 * @param index
	 *            子组件位置
	 * @param shape
	 *            子组件GLShape
	 */
	protected void drawChild(GL10 gl, int index, GLShape shape) {
		shape.draw(gl);
	}


	/**
	 * Passes the same width and height on to every child unchanged.
	 */
	@Override
	public void onResize(int w, int h) {
		super.onResize(w, h);
		// 通知子组件修改后重新测量的宽高
		for (GLShape child : children)
			child.onResize(w, h);
	}

	/**
	 * The group's animation and every child's animation are restarted together; a child with no
	 * animation is a no-op.
	 */
	@Override
	public void start() {
		super.start();
		// 开始子组件动画
		for (GLShape child : children)
			child.start();
	}

	/**
	 * 添加子组件
	 *
	 * @param shape
	 *            需要添加的子组件
	 */
	public void addChild(GLShape shape) { children.add(shape); }

	/**
	 * 获取子组件
	 *
	 * @param index
	 *            子组件位置
	 * @return 请求的子组件
	 */
	public GLShape getChild(int index) { return children.get(index); }

	/**
	 * 返回子组件数量
	 *
	 * @return 子组件数量
	 */
	public int getChildCount() { return children.size(); }


}
