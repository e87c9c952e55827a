/*
 * An ImageSpan that centres its drawable vertically on the font's box instead of resting it on the
 * baseline. getSize moves the line's font metrics around the font centre so the line is tall
 * enough for the drawable, and draw translates the canvas to that same centre. draw holds its
 * drawable only through a WeakReference and calls getDrawable again once it has been cleared;
 * every constructor passes straight to ImageSpan.
 */
package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class WeakDrawableImageSpan extends ImageSpan {

	public WeakDrawableImageSpan(Bitmap b) {
		super(b);
	}

	public WeakDrawableImageSpan(Context context, Bitmap b) {
		super(context, b);
	}

	public WeakDrawableImageSpan(Drawable d) {
		super(d);
	}

	public WeakDrawableImageSpan(Context context, Uri uri) {
		super(context, uri);
	}

	public WeakDrawableImageSpan(Context context, int resourceId) {
		super(context, resourceId);
	}

	public WeakDrawableImageSpan(Bitmap b, int verticalAlignment) {
		super(b, verticalAlignment);
	}

	public WeakDrawableImageSpan(Context context, Bitmap b,
			int verticalAlignment) {
		super(context, b, verticalAlignment);
	}

	public WeakDrawableImageSpan(Drawable d, int verticalAlignment) {
		super(d, verticalAlignment);
	}

	public WeakDrawableImageSpan(Drawable d, String source) {
		super(d, source);
	}

	public WeakDrawableImageSpan(Drawable d, String source, int verticalAlignment) {
		super(d, source, verticalAlignment);
	}

	public WeakDrawableImageSpan(Context context, Uri uri, int verticalAlignment) {
		super(context, uri, verticalAlignment);
	}

	public WeakDrawableImageSpan(Context context, int resourceId,
			int verticalAlignment) {
		super(context, resourceId, verticalAlignment);
	}

	private WeakReference<Drawable> drawableRef;

	/**
	 * {@link android.text.style.DynamicDrawableSpan#getSize(Paint, CharSequence, int, int, Paint.FontMetricsInt)}
	 */
	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			Paint.FontMetricsInt fm) {
		// Measures with getDrawable directly rather than the weak cache. Example: ascent -20 and
		// descent 5 give fontHeight 25 and centerY -8; a 28 px drawable then sets ascent and top
		// to -22 and descent and bottom to 6. The returned width is bounds.right, which equals the
		// width when the bounds start at 0.
		Drawable d = getDrawable();
		Rect rect = d.getBounds();
		if (fm != null) {
			Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
			int fontHeight = fmPaint.descent - fmPaint.ascent;
			int drHeight = rect.bottom - rect.top;
			int centerY = fmPaint.ascent + fontHeight / 2;

			fm.ascent = centerY - drHeight / 2;
			fm.top = fm.ascent;
			fm.bottom = centerY + drHeight / 2;
			fm.descent = fm.bottom;
		}
		return rect.right;
	}

	/**
	 * {@link android.text.style.DynamicDrawableSpan#draw(Canvas, CharSequence, int, int, float, int, int, int, Paint)}
	 */
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		Drawable b = getCachedDrawable();
		canvas.save();

		// center the drawable vertically on the text line
		Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
		int fontHeight = fmPaint.descent - fmPaint.ascent;
		// y is the baseline, so y + descent - fontHeight / 2 is the font's centre; e.g. y 100,
		// descent 5, fontHeight 25 and a 28 px drawable give a centre of 93 and a top of 79.
		int transY = y + fmPaint.descent - fontHeight / 2
				- (b.getBounds().bottom - b.getBounds().top) / 2;

		canvas.translate(x, transY);
		b.draw(canvas);
		canvas.restore();
	}

	private Drawable getCachedDrawable() {
		WeakReference<Drawable> wr = drawableRef;
		Drawable d = null;

		if (wr != null)
			d = wr.get();

		if (d == null) {
			d = getDrawable();
			drawableRef = new WeakReference<Drawable>(d);
		}

		return d;
	}

}
