package com.elnoren.mobile.util;

import android.net.Uri;

/**
 * Local image paths of messages and notes: turns a file URI into the plain file path the senders
 * upload from, and gives the tallest an image is shown (taller pictures are scaled down).
 */
public class LocalImagePathResolver {

    /** Largest height, in pixels, an image view is given (the common GL texture limit). */
    private static final int MAX_HEIGHT = 4096;

    public static String resolve(String localUrl) {
        if (localUrl != null && localUrl.startsWith("file://")) {
            return Uri.parse(localUrl).getPath();
        }
        return localUrl;
    }

    public static int getMaxHeight() {
        return MAX_HEIGHT;
    }
}
