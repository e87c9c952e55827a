package com.gartetor.image.loader;

import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * How an image is loaded and shown: the image shown while loading or on failure, caching and
 * decoding. Built with {@link Builder}.
 */
public class ImageDisplayOptions {

	private final DisplayImageOptions options;

	private ImageDisplayOptions(DisplayImageOptions options) {
		this.options = options;
	}

	DisplayImageOptions getOptions() {
		return options;
	}

	public static class Builder {

		private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

		public Builder() {
		}

		/**
		 * Shown while loading, for an empty uri and when loading fails.
		 */
		public Builder defaultImage(int resId) {
			builder.showImageOnLoading(resId).showImageForEmptyUri(resId).showImageOnFail(resId);
			return this;
		}

		public Builder cacheInMemory(boolean cacheInMemory) {
			builder.cacheInMemory(cacheInMemory);
			return this;
		}

		public Builder cacheOnDisk(boolean cacheOnDisk) {
			builder.cacheOnDisk(cacheOnDisk);
			return this;
		}

		public Builder decodingOptions(BitmapFactory.Options decodingOptions) {
			builder.decodingOptions(decodingOptions);
			return this;
		}

		public ImageDisplayOptions build() {
			return new ImageDisplayOptions(builder.build());
		}
	}
}
