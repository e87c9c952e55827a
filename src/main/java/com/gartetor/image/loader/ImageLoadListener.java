package com.gartetor.image.loader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Callbacks of one image load; override the ones of interest. They run on the main thread.
 */
public abstract class ImageLoadListener {

	public void onStarted(String imageUri, View view) {
	}

	/**
	 * bitmap is null when nothing could be decoded.
	 */
	public void onComplete(String imageUri, View view, Bitmap bitmap) {
	}

	public void onFailed(String imageUri, View view, LoadingException e) {
	}

	public void onCancelled(String imageUri, View view) {
	}
}
