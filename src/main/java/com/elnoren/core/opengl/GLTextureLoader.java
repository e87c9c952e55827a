package com.elnoren.core.opengl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * 用于管理纹路的加载
 */
public class GLTextureLoader extends Renderable {

	/** 正在Loading中(未开始draw) */
	static final int FLAG_LOADING = 1;
	/** 是否不回收 {@link GLTextureLoader#bitmaps} */
	static final int FLAG_KEEP_BITMAPS = 1 << 1;

	/**
	 * Filled by render(); stays null until then, and getTextureName throws while it is null.
	 */
	private int[] textureNames;

	/**
	 * Holds its own bits, separate from GLShape.flags; the loading bit shares value 1 but has no
	 * link to it.
	 */
	private int flags = 0;
	
	/** 初始化纹理数量 */
	private int textureCount = 0;

	/** 开始应用于纹理的位置 */
	private int textureStart = 0;

	/** 即将被加载的纹路 */
	private Bitmap[] bitmaps;

	/** 纹理设置回调，参考{@link #load} */
	private TextureParamsListener listener;



	/**
	 * 默认构造函数
	 *
	 * @param count
	 *            初始化纹理数量
	 */
	public GLTextureLoader(int count) { textureCount = count; }


	/**
	 * The number of names is fixed by the count given to the constructor. Loads whose index
	 * reaches beyond it fail the bounds check in uploadBitmaps before anything is uploaded.
	 */
	@Override
	protected void render(GL10 gl) {
		// 生成数组
		textureNames = new int[textureCount];
		// 生成纹理名称
		gl.glGenTextures(textureCount, textureNames, 0);
	}

	
	/**
	 * Runs only while loading is pending, because isVisible gates it.
	 */
	@Override
	protected void onDraw(GL10 gl) {
		// 绘制的纹路
		uploadBitmaps(gl, bitmaps);

		// Without the keep flag, every uploaded bitmap is recycled, including ones the caller
		// still holds.
		if ((flags & FLAG_KEEP_BITMAPS) == 0)
			// 回收完成任务Bitmap
			for (Bitmap bitmap : bitmaps)
				if (bitmap != null && !bitmap.isRecycled())
					bitmap.recycle();

		// 清理数值
		bitmaps = null;
		// The start and listener are reset so the next load begins clean.
		textureStart = 0;
		listener = null;

		// 绘制完成
		flags &= ~FLAG_LOADING;
	}

	/**
	 * 上传纹路位图到GPU
	 * <p>
	 * 不要手动回收传递的bitmaps，参考
	 * {@link GLTextureLoader#setKeepBitmaps(boolean)}
	 * </p>
	 *
	 * @param gl
	 *            GL10
	 * @param bitmaps
	 *            纹理位图数组，允许含有 null
	 */
	protected void uploadBitmaps(GL10 gl, Bitmap[] bitmaps) {
		// 获取纹路循环终点值
		int start = textureStart, end = start + bitmaps.length;

		// 越界判断
		if (end > textureCount) {
			flags &= ~FLAG_LOADING;
			throw new ArrayIndexOutOfBoundsException("textures start+length (" + end
					+ ") larger than size(" + textureCount + ").");
		}

		// 上传纹路
		for (int i = start; i < end; i++) {
			// The index is relative to the array while i is the texture slot. For start=2,
			// bitmaps[0] goes into slot 2.
			final Bitmap bitmap = bitmaps[i - start];
			// Null entries are skipped and leave that slot's previous texture in place.
			if (bitmap != null) {
				// 绑定纹理名称至当前纹理单元，必须在指定纹理之前
				gl.glBindTexture(GL10.GL_TEXTURE_2D, getTextureName(i));

				// 应用纹理参数，缩小、放大、X轴向拉伸、Y轴向拉伸
				applyTextureParams(i - start, gl);

				// 将Bitmap作为纹路贴到之前glBindTexture指定的位置上
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			}
		}
	}

	
	/**
	 * True only between load() and the next draw.
	 */
	@Override
	public boolean isVisible() { return (flags & FLAG_LOADING) == FLAG_LOADING; }


	/**
	 * 设置上传完毕之后是否保留(不回收)bitmaps，默认为false
	 *
	 * @param bool
	 *            当为true时，上传后的bitmaps不会被回收
	 */
	public void setKeepBitmaps(boolean bool) {
		// Must be set before the draw that uploads; it is read at upload time.
		if (bool)
			flags |= FLAG_KEEP_BITMAPS;
		else
			flags &= ~FLAG_KEEP_BITMAPS;
	}

	/**
	 * 应用纹理参数 在 {@link GLTextureLoader#uploadBitmaps(GL10, Bitmap[])}
	 * 每绑定一个位图后调用此方法，以应用位图对应的参数
	 * <p>
	 * 默认实现简单的将参数全部设置为线性过滤、边缘截取
	 * </p>
	 *
	 * @param index
	 *            位图相对于渲染数组的位置，起始值自0，而非传入的渲染数组初始位置
	 * @param gl
	 *            GL10
	 */
	protected void applyTextureParams(int index, GL10 gl) {
		// A supplied listener fully replaces the defaults, so it must set every parameter it
		// needs.
		if (listener != null)
			listener.applyParams(index, gl);
		else {
			// 默认参数，线形放大缩小，越界截取到边缘
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_LINEAR);
			// Linear minification without mipmaps means no mipmap levels are needed for the
			// texture to be complete.
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
					GL10.GL_LINEAR);

			// Edge clamping on S and T stops the opposite edge from bleeding in at the borders.
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
					GL10.GL_CLAMP_TO_EDGE);

			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
					GL10.GL_CLAMP_TO_EDGE);
		}
	}

	/**
	 * 设置待加载的纹理，纹理会在下一次 {@link #draw(GL10)} 时上传到GPU
	 *
	 * @param start
	 *            纹路起始角标位置，即bitmaps第一个元素<b>载入到OpenGL哪个位置上</b>
	 * @param bitmaps
	 *            bitmap数组，可包含空值
	 * @param listener
	 *            纹理参数设置回调，可为null
	 * @see GLTextureLoader#setKeepBitmaps(boolean)
	 */
	public void load(int start, Bitmap[] bitmaps, TextureParamsListener listener) {
		// Only one pending load at a time; a second call before the draw throws instead of
		// replacing the first.
		if ((flags & FLAG_LOADING) == FLAG_LOADING)
			throw new IllegalStateException("Wait for the other texture loading.");

		this.bitmaps = bitmaps;
		this.textureStart = start;
		this.listener = listener;

		// Once set, the next GLShape.draw uploads the bitmaps and then clears this bit.
		flags |= FLAG_LOADING;
	}

	/**
	 * 获取纹理名称
	 * 
	 * @param index 纹理位置
	 * @return 纹理名称
	 * @throws IllegalStateException 当未执行 {@link #render(GL10)} 则抛出
	 */
	public int getTextureName(int index) {
		// Also throws when the shape was never created.
		if(textureNames == null)
			throw new IllegalStateException("Call GLTextureLoader#getTextureName after GLTextureLoader#onCreate.");
		return textureNames[index];
	}


	/**
	 * The index passed in is relative to the bitmap array, starting at 0.
	 */
	public interface TextureParamsListener { void applyParams(int index, GL10 gl); }
}
