package com.gartetor.image.loader;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * Pauses the loader's loads while a list scrolls (pauseOnScroll) or flings (pauseOnFling).
 */
public class ImageScrollListener extends PauseOnScrollListener {

	public ImageScrollListener(ImageLoader2 imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
		super(imageLoader.getLoader(), pauseOnScroll, pauseOnFling);
	}
}
