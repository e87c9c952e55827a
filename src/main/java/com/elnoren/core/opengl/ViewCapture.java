package com.elnoren.core.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * View组件捕捉工具类，制作与View组件等效的Bitmap
 */
public abstract class ViewCapture {

	/**
	 * 以View的测量宽高捕捉视图快照
	 *
	 * @param v
	 *            目标View
	 * @return View组件的Bitmap快照，内存不足时返回null
	 */
	public static Bitmap captureView(View v) {
		// Relies on a measure pass having already run; otherwise both sizes are 0.
		int w = v.getMeasuredWidth(), h = v.getMeasuredHeight();
		// The bitmap has the view's exact size, with no rounding to a power of two.
		return captureView(v, w, h, w, h);
	}

	/**
	 * 捕捉视图快照，Bitmap与View等大
	 *
	 * @param v
	 *            目标View
	 * @param w
	 *            View目标宽度
	 * @param h
	 *            View目标高度
	 * @return 生成View的Bitmap快照
	 * @see #captureView(View, int, int, int, int)
	 */
	public static Bitmap captureView(View v, int w, int h) {
		return captureView(v, w, h, w, h);
	}

	/**
	 * 捕捉视图快照，View以 w*h 布局后绘制到 maxW*maxH 的Bitmap上
	 *
	 * @param v
	 *            目标View
	 * @param w
	 *            View目标宽度
	 * @param h
	 *            View目标高度
	 * @param maxW
	 *            生成的Bitmap宽度
	 * @param maxH
	 *            生成的Bitmap高度
	 * @return 生成View的Bitmap快照，内存不足时返回null
	 * @see #nextPowerOfTwo(int)
	 * @see #captureViewCache(View)
	 * @see #captureView(View)
	 */
	public static Bitmap captureView(View v, int w, int h, int maxW, int maxH) {
		// Only OutOfMemoryError is caught; other failures from createBitmap or draw propagate.
		Bitmap bitmap = null;
		try {
			// 创建Bitmap画布
			bitmap = Bitmap.createBitmap(maxW, maxH, Bitmap.Config.ARGB_8888);
			// When maxW and maxH are larger than w and h, the area outside stays transparent
			// because ARGB_8888 bitmaps start cleared.
			Canvas canv = new Canvas(bitmap);

			// 设置View尺寸宽高
			v.measure(View.MeasureSpec.EXACTLY | w, View.MeasureSpec.EXACTLY
					| h);
			// 布局自己
			v.layout(0, 0, w, h);
			// 绘制View到画布上
			v.draw(canv);

			// Returned only after a complete draw.
			return bitmap;
		} catch (OutOfMemoryError e) {
			// 内存不足时返回null
		}
		return null;
	}

	/**
	 * 从View中捕获Bitmap缓存
	 * <p>
	 * <i>如果View已经开启了Cache，则不会关闭</i>
	 * </p>
	 *
	 * @param view
	 *            View对象
	 * @return Bitmap对象
	 */
	public static Bitmap captureViewCache(View view) {
		// The previous cache state is remembered so it can be restored in finally.
		boolean enable = view.isDrawingCacheEnabled();
		if (!enable)
			view.setDrawingCacheEnabled(true);
		// Copies the cache, so the returned bitmap stays valid after the cache is turned off.
		try {
			// 复制绘图缓存
			return Bitmap.createBitmap(view.getDrawingCache());
		} finally {
			// 如果已经开启Cache，则不会关闭
			if (!enable)
				view.setDrawingCacheEnabled(false);
		}
	}


	/** 返回不小于value的最小2的幂 */
	public static int nextPowerOfTwo(int value) {
		// For example, 300 gives 2^ceil(8.23) = 512, and 256 gives 256. For value 0 or below, log
		// is -infinity or NaN, and the result is 0.
		return (int) Math.pow(2, Math.ceil(Math.log(value) / Math.log(2)));
	}
}
