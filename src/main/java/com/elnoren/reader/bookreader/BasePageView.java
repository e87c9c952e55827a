/*
 * Turns page bitmaps into a zoomable, scrollable view on top of PageMode. Touch events go first to
 * a ScaleGestureDetector, which is used only while reversed is true, and then to the superclass
 * gesture handling. A pinch changes the shared scale and keeps the focus point still, while scroll
 * and fling move pageRect. Drawing calls relayout, which sizes pageRect and pageBounds from each
 * page's bitmap or decode options, and drawPage scales each bitmap with a matrix and centres it
 * when it is smaller than the view. bitmapWidth and bitmapHeight are rewritten by every size
 * computation, so a page with no bitmap and no options takes the last measured size; attach must
 * run before touch handling because it creates the detector.
 */
package com.elnoren.reader.bookreader;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.elnoren.reader.view.BookView;

public abstract class BasePageView extends PageMode implements
		ScaleGestureDetector.OnScaleGestureListener {
	/**
	 * Lower bound of the pinch zoom factor; MAX_SCALE is the upper bound, and onScale clamps to
	 * both.
	 */
	protected static final float MIN_SCALE = 1.0f;
	protected static final int DIR_LEFT = -1;
	protected static final int DIR_RIGHT = 1;
	protected static final int DIR_TOP = -2;
	protected static final int DIR_BOTTOM = 2;
	protected static final int DIR_CENTER = 0;

	private ScaleGestureDetector scaleDetector;

	protected static final float MAX_SCALE = 2.0f;

	/**
	 * Added to the scroller position while scrolling, so a page turn during an animated scroll can
	 * shift the page without restarting the scroller; releaseAnimation resets it to zero.
	 */
	protected PointF scrollOffset = new PointF(0, 0);
	protected RectF pageRect = new RectF(0, 0, 100, 100);

	/**
	 * Sized by computeLayout from the previous page, so subclasses can place that page above the
	 * current one.
	 */
	protected RectF pageBounds = new RectF(0, 0, 100, 100);
	protected float scale = 1.0f;
	protected boolean scaling = false;
	protected boolean longPressing = false;
	/**
	 * Scaled size of the most recently measured page, or -1 before setViewSize; it is the fallback
	 * size whenever a page cannot be measured.
	 */
	protected float bitmapWidth = -1;
	protected float bitmapHeight = -1;
	protected Paint paint;

	protected boolean needsLayout = true;

	protected BasePageView() {
		// Setting reversed here turns on pinch handling in handleTouchEvent and onScaleBegin.
		reversed = true;
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		handler = new Handler();
	}

	protected void relayout() {
		computeLayout();
	}

	@Override
	public void onScrollUpdate() {
		if (scrolling) {
			pageRect.offsetTo(scroller.getCurrX() + scrollOffset.x, scroller
					.getCurrY()
					+ scrollOffset.y);
		} else {
			pageRect.offsetTo(scroller.getCurrX(), scroller.getCurrY());
		}
	}

	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		if (reversed) {
			scaleDetector.onTouchEvent(event);
		}

		// While a pinch is active, events reach only the scale detector, so no scroll or
		// long-press drag is reported.
		if (!scaling) {
			if (super.handleTouchEvent(event)) {
				return true;
			} else if (longPressing && !loading) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_MOVE) {
					noteListener.onLongPressMove(event);
				} else if (action == MotionEvent.ACTION_UP) {
					noteListener.onLongPressUp(event);
					longPressing = false;
				}
			}
		}
		return false;
	}

	Matrix matrix;

	/**
	 * do the real painting job
	 * 
	 * @param canvas
	 *            must not be null
	 * @param page
	 *            may be null, then a placeholder rect is drawn
	 * @param drawNote
	 *            draw note if {drawNote == true}
	 */
	protected void drawPage(Canvas canvas, BookPageInfo page, float left,
			float top, boolean drawNote) {
		try {
			matrix = new Matrix();
			// Example in fit-screen mode with a 1080x1920 view, a 540x1200 bitmap and scale 1: the
			// factor is min(2, 1.6) = 1.6, so the page is drawn 864x1920 and left moves right by
			// (1080-864)/2 = 108.
			float scale = computeScale(page);
			// Without a usable bitmap, bitmapWidth/Height keep the previous values, so the
			// placeholder rectangle takes the last measured page's size.
			if (page != null && page.bitmap != null
					&& !page.bitmap.isRecycled() && !page.getPending()) {
				bitmapWidth = page.bitmap.getWidth() * scale;
				bitmapHeight = page.bitmap.getHeight() * scale;
			}

			if (viewWidth > bitmapWidth)
				left = left + (viewWidth - bitmapWidth) / 2;

			if (viewHeight > bitmapHeight)
				top = top + (viewHeight - bitmapHeight) / 2;

			matrix.setScale(scale, scale);
			matrix.postTranslate(left, top);
			if (page != null && page.bitmap != null
					&& !page.bitmap.isRecycled() && !page.getPending()) {
				canvas.drawBitmap(page.bitmap, matrix, null);
				// Only a drawn bitmap records its on-screen rectangle, and note drawing below
				// needs that rectangle.
				page.pageRect = new RectF(left, top, left + bitmapWidth, top
						+ bitmapHeight);
			} else {
				canvas.drawRect(left, top, left + bitmapWidth, top
						+ bitmapHeight, paint);
			}

			if (!drawNote || loading || readerInfo.isNoteHidden()) {
				return;
			}

			if (page != null && page.pageRect != null && !page.getPending()) {
				noteListener.drawCurPageNote(page);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void drawPages(Canvas canvas) {
		canvas.drawColor(shadowColor);
		// Only clears the background and lays out; subclasses draw the pages after calling this.
		relayout();
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (loading || scaling) {
			return;
		}

		noteListener.onLongPress(e);
		longPressing = true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (scaling) {
			return true;
		}

		// Horizontal travel is limited to viewWidth - width .. 0 and vertical travel to viewHeight
		// - height .. 0, so the zoomed page never leaves a gap at an edge.
		scroller.fling((int) pageRect.left, (int) pageRect.top, (int) velocityX,
				(int) velocityY, (int) (viewWidth - pageRect.width()), 0,
				(int) (viewHeight - pageRect.height()), 0);
		view.postInvalidate();
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		Log.d(TAG, "onScale()-mScaleRatio:" + scale);
		float oldscale = scale;
		scale *= detector.getScaleFactor();
		if (scale < MIN_SCALE) {
			scale = MIN_SCALE;
		} else if (scale > MAX_SCALE) {
			scale = MAX_SCALE;
		}

		// Example: scale 1.5 times factor 2 gives 3, clamped to 2, so e = 2/1.5 ≈ 1.333; with
		// focus x 300 and left -100, left becomes 300 - 400*1.333 ≈ -233, keeping the content
		// under the fingers in place.
		float e = scale / oldscale;
		pageRect.offsetTo((detector.getFocusX() - (detector.getFocusX() - pageRect.left)
				* e), detector.getFocusY() - (detector.getFocusY() - pageRect.top) * e);
		view.postInvalidate();
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		Log.d(TAG, "onScaleBegin()");
		if (!reversed || loading)
			return false;
		else {
			scaling = true;
			return true;
		}

	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		Log.d(TAG, "onScaleEnd()");
		scaling = false;
		// The page manager is told the zoomed size (view size times scale) only when the pinch
		// ends; during the pinch only pageRect changes.
		pageManager.onSizeChanged(viewWidth * scale, viewHeight
				* scale);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		pageRect.offset(-distanceX, -distanceY);
		view.postInvalidate();
		return true;
	}

	/**
	 * compute page rect left top matrix and bounds
	 */
	protected void computeLayout() {
		// Measuring the current page and then the previous one leaves bitmapWidth/Height holding
		// the previous page's size when this returns.
		PointF windowSize = computePageSize(curPage);
		pageRect.right = pageRect.left + windowSize.x;
		pageRect.bottom = pageRect.top + windowSize.y;

		PointF boundsSize = computePageSize(prevPage);
		if (boundsSize == null)
			pageBounds.set(pageRect);
		else
			pageBounds.set(0, 0, boundsSize.x, boundsSize.y);
	}

	/**
	 * compute size of a page
	 */
	private PointF computePageSize(BookPageInfo page) {
		// With no page, the size is the larger of the view size and the last measured size.
		if (page == null) {
			PointF pointF = new PointF(0, 0);
			pointF.x = Math.max(viewWidth, bitmapWidth);
			pointF.y = Math.max(viewHeight, bitmapHeight);
			return pointF;
		} else if (page.bitmap == null || page.bitmap.isRecycled()) {
			// A page without a live bitmap is measured from the outWidth/outHeight of its decode
			// options.
			return computeSizeFromOptions(page != null ? page.pageOutData.bitmapData.mBitmapOptions
					: null);
		} else {
			PointF pointF = new PointF(0, 0);
			float scale = computeScale(page);
			if (page.bitmap != null) {
				bitmapWidth = page.bitmap.getWidth() * scale;
				bitmapHeight = page.bitmap.getHeight() * scale;
				pointF.x = Math.max(viewWidth, bitmapWidth);
				pointF.y = Math.max(viewHeight, bitmapHeight);
			}

			return pointF;
		}
	}

	private PointF computeSizeFromOptions(BitmapFactory.Options opts) {
		PointF pointF = new PointF(0, 0);
		if (opts != null) {
			float scale = computeScaleFromOptions(opts);
			bitmapWidth = opts.outWidth * scale;
			bitmapHeight = opts.outHeight * scale;
		}
		// The result is never smaller than the view; with null options it falls back to the last
		// measured size.
		pointF.x = Math.max(viewWidth, bitmapWidth);
		pointF.y = Math.max(viewHeight, bitmapHeight);
		return pointF;
	}

	private float computeScale(BookPageInfo page) {
		// A missing or pending page has no pixel size, so only the zoom factor is returned.
		if (page == null || page.getPending())
			return scale;
		// Fit-screen fits the whole page into the zoomed view; otherwise only the width is fitted,
		// e.g. a 1080 view and a 720 wide bitmap at scale 1 give 1.5.
		if (page.bitmap != null && !page.bitmap.isRecycled())
			if (readerInfo.pageSettings.isFitScreen())
				return Math.min(viewWidth * scale
						/ page.bitmap.getWidth(), viewHeight * scale
						/ page.bitmap.getHeight());
			else
				return viewWidth * scale / page.bitmap.getWidth();
		else {
			return computeScaleFromOptions(page != null ? page.pageOutData.bitmapData.mBitmapOptions
					: null);
		}
	}

	private float computeScaleFromOptions(BitmapFactory.Options opts) {
		if (opts == null)
			return scale;

		if (readerInfo.pageSettings.isFitScreen())
			return Math.min(viewWidth * scale
					/ opts.outWidth, viewHeight * scale
					/ opts.outHeight);
		else
			return viewWidth * scale / opts.outWidth;
	}

	@Override
	public void attach(BookView v) {
		super.attach(v);
		scaleDetector = new ScaleGestureDetector(context,
				this);
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		paint.setColor(color);
	}

	@Override
	public void setViewSize(int width, int height) {
		super.setViewSize(width, height);
		// Until a page is measured, the placeholder drawn by drawPage covers the whole view.
		bitmapWidth = width;
		bitmapHeight = height;
		viewWidth = width;
		viewHeight = height;
	}

	@Override
	protected void releaseAnimation() {
		super.releaseAnimation();
		scrollOffset.set(0, 0);
		// Asks VerticalPageView.relayout to clamp the page horizontally once more after an
		// animation ends.
		needsLayout = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		pageRect.offsetTo(0, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resume drops the zoom, reuses onPause to move pageRect back to the origin, and then
		// reloads the pages at the unzoomed view size.
		scale = MIN_SCALE;
		onPause();
		pageManager.setReloadPending(true);
		pageManager.onSizeChanged(viewWidth, viewHeight);
	}

	@Override
	public void loadPages(boolean update) {
		super.loadPages(update);
		relayout();
	}

	protected abstract void drawContent();

}
