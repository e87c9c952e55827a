package com.gartetor.image.loader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Shows a bitmap with rounded corners of the given radius in pixels.
 */
public class RoundBitmapDisplayer {

	private final int cornerRadius;

	public RoundBitmapDisplayer(int cornerRadius) {
		this.cornerRadius = cornerRadius;
	}

	public void display(Bitmap bitmap, ImageView imageView) {
		imageView.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(bitmap, cornerRadius, 0));
	}
}
