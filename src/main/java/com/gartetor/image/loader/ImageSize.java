package com.gartetor.image.loader;

/**
 * The size, in pixels, an image is decoded to fit.
 */
public class ImageSize {

	private final int width;
	private final int height;

	public ImageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	com.nostra13.universalimageloader.core.assist.ImageSize toTargetSize() {
		return new com.nostra13.universalimageloader.core.assist.ImageSize(width, height);
	}
}
