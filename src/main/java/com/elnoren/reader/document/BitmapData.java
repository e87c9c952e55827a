package com.elnoren.reader.document;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The decoded image of a page: the bitmap and the options it was decoded with (kept so a page
 * whose bitmap was recycled still knows its size).
 */
public class BitmapData {
	public Bitmap mBitmap;

	public BitmapFactory.Options mBitmapOptions;

	public boolean isEmpty() {
		return mBitmap == null || mBitmap.isRecycled();
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		if (bitmap != null) {
			if (mBitmapOptions == null) {
				mBitmapOptions = new BitmapFactory.Options();
			}
			mBitmapOptions.outWidth = bitmap.getWidth();
			mBitmapOptions.outHeight = bitmap.getHeight();
		}
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	/** Recycles the bitmap; the options stay. */
	public void clearData() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;
	}
}
