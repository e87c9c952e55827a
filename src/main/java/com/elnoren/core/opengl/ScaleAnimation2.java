/*
 * Animates a shape's scaleX, scaleY and scaleZ by blending linearly from start factors to end
 * factors. Constructors that take only ends leave hasStart false, so setListener later uses the
 * shape's current scale as the start.
 */
package com.elnoren.core.opengl;

/**
 * 缩放动画管理对象
 *
 * @see GLShape#setScale(float, float, float)
 */
public class ScaleAnimation2 extends Animation2 {

	private float startX, startY, startZ, endX, endY, endZ;

	private boolean hasStart;

	/**
	 * Goes through the end-only constructor, so the start is taken from the shape.
	 */
	public ScaleAnimation2(float scaleUniform) {
		this(scaleUniform, scaleUniform, scaleUniform);
	}

	public ScaleAnimation2(float scaleXEnd, float scaleYEnd, float scaleZEnd) {
		endX = scaleXEnd;
		endY = scaleYEnd;
		endZ = scaleZEnd;
	}

	/**
	 * Goes through the six-value constructor, so hasStart is true and the shape's current scale is
	 * ignored.
	 */
	public ScaleAnimation2(float scaleUniStart, float scaleUniEnd) {
		this(scaleUniStart, scaleUniStart, scaleUniStart, scaleUniEnd,
				scaleUniEnd, scaleUniEnd);
	}

	public ScaleAnimation2(float scaleXStart, float scaleYStart,
			float scaleZStart, float scaleXEnd, float scaleYEnd, float scaleZEnd) {
		startX = scaleXStart;
		startY = scaleYStart;
		startZ = scaleZStart;
		endX = scaleXEnd;
		endY = scaleYEnd;
		endZ = scaleZEnd;

		hasStart = true;
	}

	@Override
	protected void applyTransformation(float timeProgress, GLShape shape) {
		// Example: start 1, end 2, progress 0.25 gives 1 + (2 - 1) * 0.25 = 1.25.
		shape.scaleX = startX + (endX - startX) * timeProgress;
		shape.scaleY = startY + (endY - startY) * timeProgress;
		shape.scaleZ = startZ + (endZ - startZ) * timeProgress;
	}

	@Override
	public void setListener(GLShape shape) {
		super.setListener(shape);

		if(!hasStart) {
			// 未指定起始值时以当前值作为起始值
			startX = shape.scaleX;
			startY = shape.scaleY;
			startZ = shape.scaleZ;
		}
	}

}
