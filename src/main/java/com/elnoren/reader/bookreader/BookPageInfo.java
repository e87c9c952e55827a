/*
 * Holds one page's render state for the book reader: where its bitmap comes from, the loaded
 * bitmap, page data, its layout rectangle and three flags. loadBitmap fills bitmap lazily from
 * bitmapInfo, and recycleBitmap or recycleIfExpired release it and clear pageRect, so a later
 * loadBitmap fetches a fresh one. getPageOutData creates its object on first use.
 */
package com.elnoren.reader.bookreader;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.elnoren.reader.document.BitmapInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageOutDataInfo;

public class BookPageInfo {
	public BitmapInfo bitmapInfo;
	public Bitmap bitmap;
	public PageOutDataInfo pageOutData;
	public PageInfo pageInfo;
	public RectF pageRect;

	private boolean visible;
	private boolean highlighted;
	private boolean pending;
	/**
	 * Compared with the now argument of recycleIfExpired; left at 0, any positive now makes the
	 * bitmap eligible for recycling.
	 */
	public long lastAccessTime = 0;

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean getHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public boolean getPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	public void recycleBitmap() {
		pageRect = null;
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	public void recycleIfExpired(long now) {

		// Strictly greater: a page whose lastAccessTime equals now keeps its bitmap.
		if (now > lastAccessTime) {
			recycleBitmap();
		}
	}

	public void loadBitmap() {
		if (bitmap == null) {
			// bitmapInfo must be set; when it has no reader info, documentType stays -1 and the
			// header-and-footer path is taken.
			int documentType = -1;
			if (bitmapInfo.getBookReaderInfo() != null)
				documentType = bitmapInfo.getBookReaderInfo().documentType;
			// these document types get header and footer drawn onto the bitmap
			if (documentType == -1 || documentType == 5 || documentType == 101 || documentType == 102) {
				bitmap = bitmapInfo.getBitmapAndDrawHeaderFooter();
			} else {
				bitmap = bitmapInfo.getBitmap();
			}
		}
	}

	public PageOutDataInfo getPageOutData() {
		if (pageOutData == null) {
			pageOutData = new PageOutDataInfo();
		}
		return pageOutData;
	}

	public boolean containsPoint(float x, float y) {
		if (bitmapInfo.mPageNoRectF == null) {
			return false;
		}
		return bitmapInfo.mPageNoRectF.contains(x, y);
	}

	@Override
	public String toString() {
		return "BookPageInfo [mBitmapInfo=" + bitmapInfo + ", mPageOutData=" + pageOutData + ", mPageInfo=" + pageInfo + ", mPageRectF=" + pageRect + "]";
	}

}
