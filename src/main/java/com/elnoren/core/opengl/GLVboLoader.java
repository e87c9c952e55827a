package com.elnoren.core.opengl;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * 用于管理VBO的加载
 */
public class GLVboLoader extends Renderable {

	/** 正在 Loading 中(未开始 draw ) */
	static final int FLAG_LOADING = 1;

	/** 即将被加载的顶点缓存 */
	private ByteBuffer vertexBuffer;
	/**
	 * Paired with the vertex buffer; onDraw requires both to be non-null.
	 */
	private ByteBuffer indexBuffer;

	/**
	 * The buffer ids are 0 until render runs.
	 */
	private int flags = 0, vertexBufferId, indexBufferId;


	/**
	 * Needs a GL11 context; on a context that is GL10 only, the cast throws ClassCastException.
	 */
	@Override
	protected void render(GL10 gl) {
		// 生成缓存对象
		GL11 gl11 = (GL11) gl;
		// Two names are generated in one call: index 0 is the vertex buffer and index 1 is the
		// index buffer.
		int[] array = new int[2];
		gl11.glGenBuffers(2, array, 0);
		vertexBufferId = array[0];
		indexBufferId = array[1];
	}
	
	@Override
	protected void onDraw(GL10 gl) {
		// A load with a null buffer sets the loading flag anyway and then fails here on the next
		// draw.
		if (vertexBuffer == null || indexBuffer == null)
			throw new IllegalStateException(getClass().getSimpleName() + "#setVertexBuff() and "
					+ getClass().getSimpleName() + "#setVertexIndexBuff() should be called.");

		// 开始上传
		uploadBuffers(gl, vertexBuffer, indexBuffer);

		// 清理缓存 清理后直到 {@link #load(ByteBuffer, ByteBuffer)} 调用才会有缓存
		vertexBuffer = null;
		// The references are released so the buffers can be collected after upload.
		indexBuffer = null;

		// 绘制完成
		flags &= ~FLAG_LOADING;
	}

	/**
	 * 上传 顶点缓存数组，顶点角标缓存数组到 GPU
	 * 
	 * @param gl
	 *            OpenGL 管理对象
	 * @param vertexBuff
	 *            顶点坐标顶点颜色缓存
	 * @param indexBuff
	 *            顶点角标缓存
	 */
	protected void uploadBuffers(GL10 gl, ByteBuffer vertexBuff, ByteBuffer indexBuff) {
		// The upload reads the parameters, so an override may pass other buffers.
		GL11 gl11 = (GL11) gl;

		// 上传顶点缓存
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId);
		// Rewinding makes the GL read from byte 0 whatever position the caller left.
		vertexBuff.position(0);
		// The size uploaded is capacity, not the limit; GLShape's allocators make the two equal.
		gl11.glBufferData(GL11.GL_ARRAY_BUFFER, vertexBuff.capacity(),
				vertexBuff, GL11.GL_STATIC_DRAW);

		// 上传顶点角标缓存
		gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
		// Same rewind for the index data.
		indexBuff.position(0);
		// The buffers are left bound after this call.
		gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER,
				indexBuff.capacity(), indexBuff, GL11.GL_STATIC_DRAW);
	}

	
	/**
	 * Gates GLShape.draw so the upload happens once for each load.
	 */
	@Override
	public boolean isVisible() {
		return (flags & FLAG_LOADING) == FLAG_LOADING;
	}

	/**
	 * 设置待加载的顶点数据，调用此方法之后只有缓存，在下一次 {@link #draw(GL10)} 时才载入到 GPU
	 *
	 * @param vertexBuff
	 *            顶点坐标顶点颜色缓存
	 * @param indexBuff
	 *            顶点角标缓存
	 */
	public void load(ByteBuffer vertexBuff, ByteBuffer indexBuff) {
		// A second load before the pending one is drawn is rejected.
		if ((flags & FLAG_LOADING) == FLAG_LOADING)
			throw new IllegalStateException("Wait for the other VBO loading.");

		// The buffers are kept by reference, and changes made before the draw are uploaded.
		this.vertexBuffer = vertexBuff;
		this.indexBuffer = indexBuff;

		// The next GLShape.draw uploads the buffers and then clears this bit.
		flags |= FLAG_LOADING;
	}

	/** 返回顶点缓存 OpenGL 句柄 */
	public int getVertexBufferId() { return vertexBufferId; }

	/** 返回顶点角标缓存 OpenGL 句柄 */
	public int getIndexBufferId() { return indexBufferId; }
}
