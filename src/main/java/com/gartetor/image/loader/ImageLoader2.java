package com.gartetor.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.gartetor.util.ContextHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;

/**
 * The app's image loader: loads images from the network, files or content uris in the background
 * (Universal Image Loader, set up on first use) and reads bitmaps the app has cached in files.
 */
public class ImageLoader2 {

	private static ImageLoader2 instance;

	private final ImageLoader loader;

	private ImageLoader2() {
		loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(ContextHolder.getContext()));
		}
	}

	public static synchronized ImageLoader2 getInstance() {
		if (instance == null) {
			instance = new ImageLoader2();
		}
		return instance;
	}

	ImageLoader getLoader() {
		return loader;
	}

	private static ImageLoadingListener wrap(final ImageLoadListener listener) {
		if (listener == null) {
			return null;
		}
		return new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				listener.onStarted(imageUri, view);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				listener.onFailed(imageUri, view, new LoadingException(failReason));
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				listener.onComplete(imageUri, view, loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				listener.onCancelled(imageUri, view);
			}
		};
	}

	public void loadImage(String uri, ImageLoadListener listener) {
		loader.loadImage(uri, wrap(listener));
	}

	public void load(String uri, ImageLoadListener listener) {
		loadImage(uri, listener);
	}

	/**
	 * Decodes the image down to about targetSize; options and progressListener may be null.
	 */
	public void loadImage(String uri, ImageSize targetSize, ImageDisplayOptions options, ImageLoadListener listener,
			ImageLoadingProgressListener progressListener) {
		loader.loadImage(uri, targetSize == null ? null : targetSize.toTargetSize(),
				options == null ? null : options.getOptions(), wrap(listener), progressListener);
	}

	public void displayImage(String uri, ImageView imageView, ImageDisplayOptions options) {
		loader.displayImage(uri, imageView, options == null ? null : options.getOptions());
	}

	public void display(String uri, ImageView imageView, ImageDisplayOptions options, ImageLoadListener listener,
			ImageLoadingProgressListener progressListener) {
		loader.displayImage(uri, imageView, options == null ? null : options.getOptions(), wrap(listener),
				progressListener);
	}

	/**
	 * Loads on the calling thread, which must not be the main thread.
	 */
	public Bitmap loadImageSync(String uri) {
		return loader.loadImageSync(uri);
	}

	/**
	 * The bitmap stored in the file at path, or null when there is none.
	 */
	public Bitmap getCachedBitmap(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Like getCachedBitmap(String), decoded down to about size.
	 */
	public Bitmap getCachedBitmap(String path, ImageSize size) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		return decodeFile(path, size);
	}

	public Bitmap getBitmap(String path) {
		return getCachedBitmap(path);
	}

	public Bitmap loadLocalBitmap(String path) {
		return getCachedBitmap(path);
	}

	/**
	 * Decodes the file with the largest power-of-two subsampling that keeps both sides at least
	 * as large as size.
	 */
	public Bitmap decodeFile(String path, ImageSize size) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int sampleSize = 1;
		if (size != null && size.getWidth() > 0 && size.getHeight() > 0) {
			while (bounds.outWidth / (sampleSize * 2) >= size.getWidth()
					&& bounds.outHeight / (sampleSize * 2) >= size.getHeight()) {
				sampleSize *= 2;
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
