package com.elnoren.core.opengl;

/**
 * 3D向量
 */
public class Vector3 {

	/** 坐标 */
	public float x, y, z;


	/**
	 * All coordinates start at 0.
	 */
	public Vector3() { }

	public Vector3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Copies the three values, so later changes to pos do not affect this vector.
	 */
	public Vector3(Vector3 pos) {
		this.x = pos.x;
		this.y = pos.y;
		this.z = pos.z;
	}


	/**
	 * 设置坐标值
	 *
	 * @param x
	 *            X坐标值
	 * @param y
	 *            Y坐标值
	 * @param z
	 *            Z坐标值
	 */
	public final void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * 设置坐标值
	 *
	 * @param pos
	 *            {@link Vector3}实例对象
	 */
	public final void set(Vector3 pos) {
		this.x = pos.x;
		this.y = pos.y;
		this.z = pos.z;
	}

	/** 使坐标值取反 **/
	public final void negate() {
		// Flips the vector through the origin.
		x = -x;
		y = -y;
		z = -z;
	}

	/** 使坐标值依特定值偏移 **/
	public final void add(float x, float y, float z) {
		this.x += x;
		this.y += y;
		this.z += z;
	}

	/** 判断当前坐标是否处于某XY点上 **/
	public final boolean matchesXY(float x, float y) {
		// z == z is false only when z is NaN, so the method is an XY comparison that also rejects
		// a NaN z.
		return this.x == x && this.y == y && z == z;
	}

	/** 获取当前坐标点位到原点线段长度 */
	public final float length() { return lengthOf(x, y, z); }


	/**
	 * 获取某点位到原点线段长度
	 *
	 * @param x
	 *            X坐标值
	 * @param y
	 *            Y坐标值
	 * @param z
	 *            Z坐标值
	 * @return 点位到原点线段长度
	 */
	public static float lengthOf(float x, float y, float z) {
		// The squares are computed in float and can overflow to infinity when a coordinate's
		// magnitude passes about 1.8e19.
		return (float) Math.sqrt(x * x + y * y + z * z);
	}
}
