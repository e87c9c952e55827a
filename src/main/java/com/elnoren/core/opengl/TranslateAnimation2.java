/*
 * Animates a shape's translateX, translateY and translateZ by blending linearly from a start
 * offset to an end offset. Built with only the end, it takes the shape's current translation as
 * the start when setListener runs.
 */
package com.elnoren.core.opengl;

/**
 * 位移动画管理对象
 *
 * @see GLShape#setTranslation(float, float, float)
 */
public class TranslateAnimation2 extends Animation2 {

	private float startX, startY, startZ, endX, endY, endZ;

	private boolean hasStart;


	public TranslateAnimation2(float xEnd, float yEnd, float zEnd) {
		endX = xEnd;
		endY = yEnd;
		endZ = zEnd;
	}

	public TranslateAnimation2(float xStart, float yStart, float zStart,
			float xEnd, float yEnd, float zEnd) {
		endX = xEnd;
		endY = yEnd;
		endZ = zEnd;
		startX = xStart;
		startY = yStart;
		startZ = zStart;

		hasStart = true;
	}

	@Override
	protected void applyTransformation(float timeProgress, GLShape shape) {
		// Example: start -2, end 2, progress 0.5 gives -2 + 4 * 0.5 = 0.
		shape.translateX = startX + (endX - startX) * timeProgress;
		shape.translateY = startY + (endY - startY) * timeProgress;
		shape.translateZ = startZ + (endZ - startZ) * timeProgress;
	}

	@Override
	public void setListener(GLShape shape) {
		super.setListener(shape);

		if(!hasStart) {
			// 未指定起始值时以当前值作为起始值
			startX = shape.translateX;
			startY = shape.translateY;
			startZ = shape.translateZ;
		}
	}

}
