package com.gartetor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

	private BitmapUtils() {
	}

	/**
	 * The bitmap of the image file at path, or null when there is none or it cannot be decoded.
	 */
	public static Bitmap decodeFile(String path) {
		if (path == null) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Scales the bitmap to the width, keeping its aspect ratio.
	 */
	public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
		int height = Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth()));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
