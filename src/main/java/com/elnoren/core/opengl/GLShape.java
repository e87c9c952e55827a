package com.elnoren.core.opengl;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.animation.AnimationUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL的Shape基类，若要增加一个OpenGL形状，首先需要继承此类
 * <p/>
 * 在onCreate(GL10)里面生成纹理和VBO对象，在draw(GL10)里面把待加载的数据上传到GPU。
 * {@link #setTextureLoader(GLTextureLoader)}和
 * {@link #setVboLoader(GLVboLoader)}能指定加载对象。
 * <p/>
 * 通过{@link #loadTextures(int, Bitmap[], GLTextureLoader.TextureParamsListener)}
 * ，可以指定纹理参数回调。
 *
 * @see GLShape.Listener
 */
@SuppressLint("WrongCall")
public class GLShape {

	/**
	 * Bit 1 marks a running animation and bit 2 marks that onCreate has run; both stay below the
	 * public flag values 16 and up so they never collide.
	 */
	static final int FLAG_ANIMATING = 1;
	static final int FLAG_CREATED = FLAG_ANIMATING << 1;
	/**
	 * 忽略位移变换，即{@link GLShape#translateX}、{@link GLShape#translateY}、{@link GLShape#translateZ}
	 * 如何赋值都不会影响形状的位置
	 */
	public static final int FLAG_IGNORE_TRANSLATE = 16;
	/**
	 * 忽略缩放变换，即{@link GLShape#scaleX}、{@link GLShape#scaleY}、{@link GLShape#scaleZ}
	 * 如何赋值都不会影响形状的大小
	 */
	public static final int FLAG_IGNORE_SCALE = FLAG_IGNORE_TRANSLATE << 1;
	/**
	 * 忽略旋转变换，即{@link GLShape#rotateX}、{@link GLShape#rotateY}、{@link GLShape#rotateZ}
	 * 如何赋值都不会旋转形状
	 */
	public static final int FLAG_IGNORE_ROTATE = FLAG_IGNORE_SCALE << 1;
	/**
	 * Only the bits in this mask are replaced by setTransformFlags; other state bits are kept as
	 * they are.
	 */
	static final int MASK_IGNORE_TRANSFORM = FLAG_IGNORE_ROTATE
			| FLAG_IGNORE_SCALE | FLAG_IGNORE_TRANSLATE;

	/** flags的清除值，用于若要清除某些值，可直接使用 (flags & <code>FLAG_CLEAR</code>)来实现 */
	public static final int FLAG_CLEAR = 0;
	/**
	 * 跳过{@link GLShape#draw(GL10)}中的所有操作
	 */
	public static final int FLAG_SKIP_DRAW = 256;
	/**
	 * 跳过{@link GLShape#draw(GL10)}中的所有操作，包括加载数据到GPU
	 */
	public static final int FLAG_SKIP_UPDATE = FLAG_SKIP_DRAW << 1;
	/**
	 * Setting either skip bit makes draw return at once, so neither pending uploads nor the
	 * transforms are applied for that frame.
	 */
	static final int MASK_SKIP = FLAG_SKIP_DRAW | FLAG_SKIP_UPDATE;

	// state flags
	int flags = 0;

	/**
	 * The loaders can only be set before FLAG_CREATED is raised, because onCreate is the one place
	 * that asks them to generate GPU names.
	 */
	private GLTextureLoader textureLoader;
	private GLVboLoader vboLoader;

	/** 位置始终在变换之后 */
	Vector3 position = new Vector3(0, 0, 0);

	// 缩放、旋转、位移变换, 在draw方法调用时，以 [位移, 缩放, 旋转] 顺序执行
	public float translateX = 0, translateY = 0, translateZ = 0,
			rotateX = 0, rotateY = 0, rotateZ = 0,
			scaleX = 1, scaleY = 1, scaleZ = 1;

	// animation
	private Animation2 animation;

	// listener
	private Listener listener;

	// GL10
	private GL10 gl;


	/**
	 * 实现 {@link Renderer#onSurfaceChanged(GL10, int, int)}
	 *
	 * @param gl
	 *            GL10
	 * @param width
	 *            Surface像素宽度
	 * @param height
	 *            Surface像素高度
	 */
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		// The subclass hook runs before the listener, so a listener sees the shape already
		// adjusted to the new size.
		onViewportChanged(gl, width, height);
		if (listener != null)
			listener.onShapeChanged(this, width, height);
	}

	/**
	 * 实现 {@link Renderer#onSurfaceCreated(GL10, EGLConfig)}
	 *
	 * @param gl
	 *            GL10
	 */
	protected void onCreate(GL10 gl) {
		// The VBO names are generated before the texture names, and both are generated before
		// listeners are told, so a listener may query the ids.
		if (vboLoader != null)
			vboLoader.render(gl);

		if (textureLoader != null)
			textureLoader.render(gl);

		if (listener != null)
			listener.onShapeCreated(this);

		// 已经创建完毕
		this.gl = gl;
		// From here on, both loader setters throw IllegalStateException.
		flags |= FLAG_CREATED;
	}

	/**
	 * 绘制形状，应用变换之后调用 {@link GLShape#onDraw(GL10)}
	 *
	 * @param gl
	 *            GL10
	 */
	public final void draw(GL10 gl) {
		// Any skip bit makes this an early return. An animation is not advanced while the shape is
		// skipped, so it resumes from where it stopped.
		if ((flags & MASK_SKIP) != 0) return;

		// 载入到GPU
		if (vboLoader != null && vboLoader.isVisible()) vboLoader.draw(gl);

		// A loader is visible only while a load is pending, so each upload happens once, on the
		// first draw after load.
		if (textureLoader != null && textureLoader.isVisible())
			textureLoader.draw(gl);

		if (listener != null)
			listener.onShapeDrawn(this);

		//更新动画状态
		if (isAnimating()) {
			// Uses the animation clock rather than wall time, so progress follows the frame timing
			// of the view system.
			long currentTime = AnimationUtils.currentAnimationTimeMillis();
			// A false return means the animation has finished. The flag is cleared before onStop
			// so that onStop sees isAnimating() as false.
			if (!animation.update(currentTime, this)) {
				// 动画完成，移除flag
				flags &= ~FLAG_ANIMATING;
				// onStop runs only when an animation ends on its own during draw, and not from
				// stop().
				onStop();
			}
		}

		// translate
		if ((flags & FLAG_IGNORE_TRANSLATE) == 0)
			gl.glTranslatef(translateX, translateY, translateZ);
		// scale
		if ((flags & FLAG_IGNORE_SCALE) == 0)
			gl.glScalef(scaleX, scaleY, scaleZ);

		// rotate
		if ((flags & FLAG_IGNORE_ROTATE) == 0) {
			// Rotations are applied in X, Y, Z call order, so the vertices are rotated about Z
			// first and about X last.
			gl.glRotatef(rotateX, 1, 0, 0);
			gl.glRotatef(rotateY, 0, 1, 0);
			gl.glRotatef(rotateZ, 0, 0, 1);
		}
		
		// position
		gl.glTranslatef(position.x, position.y, position.z);
		
		// onDraw runs with the matrix already holding the translate, scale, rotate and position
		// steps. A caller that shares the matrix must push and pop around draw.
		onDraw(gl);
	}

	private static ByteBuffer allocateNativeBuffer(int length) {
		// Every typed allocator below multiplies by the element size, so length is in bytes.
		// For example, 10 floats reserve 10*4 = 40 bytes, so capacity equals the
		// element count.
		ByteBuffer bb = ByteBuffer.allocateDirect(length);
		bb.order(ByteOrder.nativeOrder());
		return bb;
	}
	/**
	 * 分配字节型缓冲区
	 *
	 * @param length
	 *            缓冲区长度
	 * @return ByteBuffer实例
	 */
	public static ByteBuffer allocateByteBuffer(int length) {
		// A buffer made from an array has capacity() equal to the data length.
		return allocateNativeBuffer(length);
	}

	/**
	 * 将原生从byte数组转成ByteBuffer
	 * 
	 * @param array
	 *            原生字节数组
	 * @return ByteBuffer实例
	 */
	public static ByteBuffer toByteBuffer(byte[] array) {
		// Rewinding to 0 after put leaves the buffer ready to be read from the first element.
		ByteBuffer buf = allocateByteBuffer(array.length);
		buf.put(array);
		buf.position(0);
		return buf;
	}

	/**
	 * 分配Short型缓冲区
	 *
	 * @param length
	 *            缓冲区长度
	 * @return ShortBuffer实例
	 */
	public static ShortBuffer allocateShortBuffer(int length) {
		// asShortBuffer uses the native byte order set on the backing buffer, so the GL reads the
		// values correctly.
		return allocateNativeBuffer(length * 2).asShortBuffer();
	}

	/**
	 * 将原生从short数组转成ShortBuffer
	 * 
	 * @param array
	 *            原生short数组
	 * @return ShortBuffer实例
	 */
	public static ShortBuffer toShortBuffer(short[] array) {
		ShortBuffer buf = allocateShortBuffer(array.length);
		buf.put(array);
		buf.position(0);
		return buf;
	}

	/**
	 * 分配Float型缓冲区
	 *
	 * @param length
	 *            缓冲区长度
	 * @return FloatBuffer实例
	 */
	public static FloatBuffer allocateFloatBuffer(int length) {
		return allocateNativeBuffer(length * 4).asFloatBuffer();
	}

	/**
	 * 将原生从float数组转成FloatBuffer
	 * 
	 * @param array
	 *            原生float数组
	 * @return FloatBuffer实例
	 */
	public static FloatBuffer toFloatBuffer(float[] array) {
		FloatBuffer buf = allocateFloatBuffer(array.length);
		buf.put(array);
		buf.position(0);
		return buf;
	}

	/**
	 * 分配Int型缓冲区
	 *
	 * @param length
	 *            缓冲区长度
	 * @return IntBuffer实例
	 */
	public static IntBuffer allocateIntBuffer(int length) {
		return allocateNativeBuffer(length * 4).asIntBuffer();
	}

	/**
	 * 将原生从int数组转成IntBuffer
	 * 
	 * @param array
	 *            原生int数组
	 * @return IntBuffer实例
	 */
	public static IntBuffer toIntBuffer(int[] array) {
		IntBuffer buf = allocateIntBuffer(array.length);
		buf.put(array);
		buf.position(0);
		return buf;
	}


	/**
	 * Empty hook called from onSurfaceChanged before the listener; subclasses override it to react
	 * to size changes.
	 */
	protected void onViewportChanged(GL10 gl, int width, int height) {
	}

	/**
	 * 在 {@link #draw(GL10)} 应用变换之后调用
	 *
	 * @param gl
	 *            GL10
	 */
	protected void onDraw(GL10 gl) {}


	/**
	 * 加载Bitmap纹理，纹理会在下一次 {@link #draw(GL10)} 时上传到GPU
	 * <p>
	 * 此方法相比 {@link #loadTextures(Bitmap[])} 提供了更多控制选项
	 * </p>
	 *
	 * @param start
	 *            纹路起始角标
	 * @param bitmapArray
	 *            Bitmap数组 @see {@link GLTextureLoader#load}
	 * @param listener
	 *            纹理参数设置回调，可为null
	 * @throws IllegalStateException 未设置纹理加载对象时抛出
	 */
	public void loadTextures(int start, Bitmap[] bitmapArray,
			GLTextureLoader.TextureParamsListener listener) {
		// Loading without a loader fails here rather than being silently dropped.
		if(textureLoader == null) throw new IllegalStateException("textureLoader is null , sets the textureLoader with GLShape.setTextureLoader");
		textureLoader.load(start, bitmapArray, listener);
	}

	/**
	 * 从位置0开始加载纹理，使用默认纹理参数
	 * 
	 * @param bitmapArray
	 *            bitmap数组
	 * @see #loadTextures(int, Bitmap[], GLTextureLoader.TextureParamsListener)
	 */
	public void loadTextures(Bitmap[] bitmapArray) { loadTextures(0, bitmapArray, null); }

	/**
	 * The data is only queued here. It reaches the GPU on the next draw, and a second call before
	 * then throws from the loader.
	 */
	public void loadVertexBuffers(ByteBuffer vertexBuff, ByteBuffer indexBuff) {
		if(vboLoader == null) throw new IllegalStateException("vboLoader is null , sets the vboLoader with GLShape.setVBOLoader");
		vboLoader.load(vertexBuff, indexBuff);
	}


	// 设置加载对象
	/**
	 * 设置纹理加载对象，必须在 {@link #onCreate(GL10)} 之前调用
	 * 
	 * @param textureLoader
	 *            纹理加载对象
	 */
	public void setTextureLoader(GLTextureLoader textureLoader) {
		// Once onCreate has run the texture names already exist, so a new loader would never get
		// any.
		if((flags & FLAG_CREATED) == FLAG_CREATED)  throw new IllegalStateException("setTextureLoader MUST be called before GLShape#onCreate.");
		this.textureLoader = textureLoader;
	}

	/**
	 * May return null if no loader was set.
	 */
	public final GLTextureLoader getTextureLoader() { return textureLoader; }

	/**
	 * 获取分配GPU的纹路索引
	 * 
	 * @param location
	 *            纹路位置
	 * @return 纹路名称
	 * @see GLTextureLoader#getTextureName(int)
	 */
	public final int getTextureName(int location) { return textureLoader.getTextureName(location); }

	/**
	 * 设置VBO加载对象，必须在 {@link #onCreate(GL10)} 之前调用
	 *
	 * @param vboLoader
	 *            VBO加载对象
	 */
	public void setVboLoader(GLVboLoader vboLoader) {
		// Same rule as for the texture loader: a loader set after creation would never get buffer
		// ids.
		if((flags & FLAG_CREATED) == FLAG_CREATED)
			throw new IllegalStateException("setVBOLoader MUST be called before GLShape#onCreate.");
		this.vboLoader = vboLoader;
	}

	/**
	 * May return null if no loader was set.
	 */
	public final GLVboLoader getVboLoader() { return vboLoader; }

	/**
	 * 获取顶点角标缓存对象句柄
	 * 
	 * @return 顶点角标缓存对象句柄
	 * @see GLVboLoader#getIndexBufferId()
	 */
	public final int getIndexBufferId() { return vboLoader.getIndexBufferId(); }

	/**
	 * 获取顶点缓存对象句柄
	 * 
	 * @return 顶点缓存对象句柄
	 * @see GLVboLoader#getVertexBufferId()
	 */
	public final int getVertexBufferId() { return vboLoader.getVertexBufferId(); }


	/**
	 * 设置忽略变换的flags，只保留变换掩码内的位
	 *
	 * @param flags
	 *            忽略变换flags
	 * @see GLShape#setIgnoreRotate(boolean)
	 * @see GLShape#setIgnoreScale(boolean)
	 * @see GLShape#setIgnoreTranslate(boolean)
	 *
	 */
	public void setTransformFlags(int flags) {
		// 清除对应掩码里的flags并追加
		this.flags = (this.flags & ~MASK_IGNORE_TRANSFORM)
				| (flags & MASK_IGNORE_TRANSFORM);
	}

	/**
	 * 是否忽略位移变化
	 *
	 * @param bool
	 *            忽略位移变换
	 * @see GLShape#FLAG_IGNORE_TRANSLATE
	 * @see GLShape#setTransformFlags(int)
	 */
	public void setIgnoreTranslate(boolean bool) {
		// Only this single bit changes; the other ignore bits and the state bits are left alone.
		if (bool)
			flags |= FLAG_IGNORE_TRANSLATE;
		else
			flags &= ~FLAG_IGNORE_TRANSLATE;
	}

	/**
	 * 是否忽略缩放变换
	 *
	 * @param bool
	 *            忽略缩放变换
	 * @see GLShape#FLAG_IGNORE_SCALE
	 * @see GLShape#setTransformFlags(int)
	 */
	public void setIgnoreScale(boolean bool) {
		// Only the scale bit changes.
		if (bool)
			flags |= FLAG_IGNORE_SCALE;
		else
			flags &= ~FLAG_IGNORE_SCALE;
	}

	/**
	 * 是否忽略旋转变换
	 *
	 * @param bool
	 *            忽略旋转变换
	 * @see GLShape#FLAG_IGNORE_ROTATE
	 * @see GLShape#setTransformFlags(int)
	 */
	public void setIgnoreRotate(boolean bool) {
		// Only the rotate bit changes.
		if (bool)
			flags |= FLAG_IGNORE_ROTATE;
		else
			flags &= ~FLAG_IGNORE_ROTATE;
	}

	/**
	 * 设置最终位置，在所有变换之后应用
	 * 
	 * @param x
	 *            X轴向偏移
	 * @param y
	 *            Y轴向偏移
	 * @param z
	 *            Z轴向偏移
	 */
	public void setPosition(float x, float y, float z) {
		// The position is applied after all three transforms, so it moves the shape in the rotated
		// and scaled space.
		position.x = x;
		position.y = y;
		position.z = z;
	}

	/**
	 * 设置此Shape跳过 {@link GLShape#draw} 方法的flags
	 *
	 * @param flags
	 *            跳过flags
	 * @see GLShape#FLAG_SKIP_DRAW
	 * @see GLShape#FLAG_SKIP_UPDATE
	 */
	public void setSkipFlags(int flags) {
		// 清除对应掩码里的flags并追加
		this.flags = (this.flags & ~MASK_SKIP) | (flags & MASK_SKIP);
	}


	/**
	 * Setting an animation does not start it. A replaced animation that was running keeps
	 * FLAG_ANIMATING, so the new one is the one updated in draw.
	 */
	public void setAnimation(Animation2 anim) { animation = anim; }

	public Animation2 getAnimation() { return animation; }

	/**
	 * 设置动画并开始
	 *
	 * @param anim
	 *            动画对象
	 */
	public void startWith(Animation2 anim) {
		// setAnimation runs first because start() acts on whatever animation is current.
		setAnimation(anim);
		start();
	}

	/**
	 * 开始动画，若动画正在播放则先结束
	 */
	public void start() {
		// With no animation set, start does nothing and onStart is not called.
		Animation2 anim = animation;
		if(anim != null) {
			// A running animation is finished first, which makes start() restart it.
			if(isAnimating()) anim.finish();
			// The listener is not set again on a paused animation, so its captured start values
			// are kept.
			if (!anim.isPaused()) anim.setListener(this);
			// The flag is raised before onStart so the hook sees isAnimating() as true.
			flags |= FLAG_ANIMATING;
			onStart();
		}
	}

	/**
	 * 结束动画
	 */
	public void stop() {
		// Only asks the animation to finish. The flag is cleared later, in draw, when update
		// returns false.
		if(animation != null) animation.finish();
	}

	/** 若动画正在播放中，则返回true，否则返回false */
	public boolean isAnimating() { return (flags & FLAG_ANIMATING) == FLAG_ANIMATING; }

	/**
	 * 在动画开始时调用此方法
	 */
	protected void onStart() {}

	/**
	 * 在动画结束时调用此方法
	 */
	protected  void onStop() {}

	/**
	 * 设置缩放变换，变换尺寸为{@code scaleX,scaleY,scaleZ}
	 * 
	 * @param scaleX
	 *            X轴向缩放
	 * @param scaleY
	 *            Y轴向缩放
	 * @param scaleZ
	 *            Z轴向缩放
	 * @see #FLAG_IGNORE_SCALE
	 */
	public void setScale(float scaleX, float scaleY, float scaleZ) {
		// These fields are also written every frame by ScaleAnimation2 while it runs.
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.scaleZ = scaleZ;
	}

	/**
	 * 设置均衡缩放变换
	 *
	 * @param scale
	 *            变换尺寸
	 * @see #setScale(float, float, float)
	 * @see #FLAG_IGNORE_SCALE
	 */
	public void setUniformScale(float scale) {
		// Sets all three axes to the same factor, so the shape keeps its proportions.
		this.scaleX = scale;
		this.scaleY = scale;
		this.scaleZ = scale;
	}

	/**
	 * 设置旋转为{@code rotateX,rotateY,rotateZ}值
	 * 
	 * @param rotateX
	 *            X轴向旋转
	 * @param rotateY
	 *            Y轴向旋转
	 * @param rotateZ
	 *            Z轴向旋转
	 * @see #FLAG_IGNORE_ROTATE
	 */
	public void setRotation(float rotateX, float rotateY, float rotateZ) {
		// Angles are in degrees, as passed to glRotatef. A running RotateAnimation2 overwrites
		// them.
		this.rotateX = rotateX;
		this.rotateY = rotateY;
		this.rotateZ = rotateZ;
	}

	/**
	 * 设置位移为{@code translateX,translateY,translateZ}值
	 * 
	 * @param translateX
	 *            X轴向偏移
	 * @param translateY
	 *            Y轴向偏移
	 * @param translateZ
	 *            Z轴向偏移
	 * @see #FLAG_IGNORE_TRANSLATE
	 */
	public void setTranslation(float translateX, float translateY,
			float translateZ) {
		// A running TranslateAnimation2 overwrites these values on each frame.
		this.translateX = translateX;
		this.translateY = translateY;
		this.translateZ = translateZ;
	}


	/**
	 * 获取GL10对象
	 * @return GL10
	 */
	public GL10 getGL() { return gl; }

	/** 当视图大小变化时调用此方法 */
	public void onResize(int width, int height) {}

	/**
	 * Only one listener is held; setting a new one replaces the old one, and null removes it.
	 */
	public void setListener(Listener listener) { this.listener = listener; }


	/**
	 * GLShape状态改变监听器
	 */
	public interface Listener {
		/**
		 * 当GLShape创建时
		 *
		 * @param shape
		 *            源GLShape对象
		 */
		public void onShapeCreated(GLShape shape);

		/**
		 * 当GLShape尺寸改变时
		 *
		 * @param shape
		 *            源GLShape对象
		 * @param width
		 *            视图像素宽度
		 * @param height
		 *            视图像素高度
		 */
		public void onShapeChanged(GLShape shape, int width, int height);

		/**
		 * 当GLShape被绘制时
		 *
		 * @param shape
		 *            源GLShape对象
		 */
		public void onShapeDrawn(GLShape shape);

	}
}
