package com.elnoren.reader.document;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnoren.reader.bookreader.BookReader;

/**
 * The image of one page and the texts drawn over it: the chapter title as header and the
 * "page/total" footer. mPageNoRectF is where the footer was drawn, so a tap on it can be told.
 */
public class BitmapInfo {
	private final BookReader bookReaderInfo;

	public BitmapData mBitmapData;

	public RectF mPageNoRectF;

	private String header;

	private String footer;

	public BitmapInfo(BookReader bookReaderInfo) {
		this.bookReaderInfo = bookReaderInfo;
	}

	public BookReader getBookReaderInfo() {
		return bookReaderInfo;
	}

	public void setBitmapData(BitmapData bitmapData) {
		mBitmapData = bitmapData;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public Bitmap getBitmap() {
		return mBitmapData == null ? null : mBitmapData.getBitmap();
	}

	/** Size of the page as decoded; the page is not drawn larger than this. (0,0) when unknown. */
	public PointF getMaxSize() {
		if (mBitmapData == null || mBitmapData.mBitmapOptions == null) {
			return new PointF(0, 0);
		}
		return new PointF(mBitmapData.mBitmapOptions.outWidth, mBitmapData.mBitmapOptions.outHeight);
	}

	/**
	 * The page bitmap with the header at its top and the footer at its bottom (both centred), drawn
	 * on a mutable copy when the bitmap is immutable.
	 */
	public Bitmap getBitmapAndDrawHeaderFooter() {
		Bitmap bitmap = getBitmap();
		if (bitmap == null || (header == null && footer == null)) {
			return bitmap;
		}
		if (!bitmap.isMutable()) {
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.GRAY);
		float textSize = Math.max(12, bitmap.getHeight() / 50f);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		float centerX = bitmap.getWidth() / 2f;
		if (header != null) {
			canvas.drawText(header, centerX, textSize * 1.5f, paint);
		}
		if (footer != null) {
			float baseline = bitmap.getHeight() - textSize * 0.8f;
			canvas.drawText(footer, centerX, baseline, paint);
			Rect bounds = new Rect();
			paint.getTextBounds(footer, 0, footer.length(), bounds);
			float halfWidth = bounds.width() / 2f;
			mPageNoRectF = new RectF(centerX - halfWidth, baseline - textSize, centerX + halfWidth,
					baseline + textSize * 0.3f);
		}
		return bitmap;
	}
}
