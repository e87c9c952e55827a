package com.elnoren.core.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Frees the image memory cache of the ImageLoader that CoreApplication sets up.
 */
public class CacheUtil {

    private CacheUtil() {
    }

    public static void clear(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited()) {
            imageLoader.clearMemoryCache();
        }
    }
}
