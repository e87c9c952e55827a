/*
 * Animates a shape's rotateX, rotateY and rotateZ by blending linearly from start angles to end
 * angles. With only end angles given, setListener takes the shape's current rotation as the start.
 */
package com.elnoren.core.opengl;

/**
 * 旋转动画管理对象
 *
 * @see GLShape#setRotation(float, float, float)
 */
public class RotateAnimation2 extends Animation2 {

	private float startX, startY, startZ, endX, endY, endZ;

	private boolean hasStart;


	public RotateAnimation2(float xEnd, float yEnd, float zEnd) {
		endX = xEnd;
		endY = yEnd;
		endZ = zEnd;
	}

	public RotateAnimation2(float xStart, float yStart, float zStart,
			float xEnd, float yEnd, float zEnd) {
		startX = xStart;
		startY = yStart;
		startZ = zStart;
		endX = xEnd;
		endY = yEnd;
		endZ = zEnd;

		hasStart = true;
	}

	@Override
	protected void applyTransformation(float timeProgress, GLShape shape) {
		// Example: start 0, end 90, progress 0.5 gives 0 + 90 * 0.5 = 45.
		shape.rotateX = startX + (endX - startX) * timeProgress;
		shape.rotateY = startY + (endY - startY) * timeProgress;
		shape.rotateZ = startZ + (endZ - startZ) * timeProgress;
	}

	@Override
	public void setListener(GLShape shape) {
		super.setListener(shape);

		// GLShape.start calls this only when the animation is not paused, so a resumed animation
		// keeps its earlier start.
		if(!hasStart) {
			// 未指定起始值时以当前值作为起始值
			startX = shape.rotateX;
			startY = shape.rotateY;
			startZ = shape.rotateZ;
		}
	}

}
