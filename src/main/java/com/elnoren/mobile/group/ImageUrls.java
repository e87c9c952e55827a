/*
 * Rewrites image URLs on IMAGE_HOST to ask for another size by swapping their psize=100_100c
 * token. URLs on other hosts pass through unchanged, and blank ones become empty text; thumbUrl
 * and largeUrl turn a dp size into pixels using the screen density.
 */
package com.elnoren.mobile.group;

import android.content.Context;

import com.gartetor.util.DisplayUtils;
import com.gartetor.util.StringUtils3;

/**
 * constructs thumb urls
 */

public class ImageUrls {

    public final static String IMAGE_HOST = "photo.mediahost.example";

    private final static int SMALL_SIZE_DP = 50;
    private final static int LARGE_SIZE_DP = 66;

    public static String thumbUrl(Context c, String url) {
        // The cast applies after the multiply, so the density is kept; 1.5 gives
        // 75 px.
        int thumb_size = (int) (DisplayUtils.getDensity(c) * SMALL_SIZE_DP);
        return resizeUrl(url, thumb_size, thumb_size);
    }

    public static String largeUrl(Context c, String url) {
        // Density 2.0 gives 132 px; 0.75 gives 49.5, truncated to 49.
        int thumb_size = (int) (DisplayUtils.getDensity(c) * LARGE_SIZE_DP);
        return resizeUrl(url, thumb_size, thumb_size);
    }

    public static String resizeUrl(String url, int width, int height) {

        return replaceSize(url, width, height);
    }

    public static String replaceSize(String url, int w, int h) {
        if (StringUtils3.isBlank(url)) {
            return "";
        }
        if (url.contains(IMAGE_HOST)) {
            // Only that exact token is replaced, so a host URL without it comes back as is; w=75,
            // h=75 gives psize=75_75c.
            return url.replace("psize=100_100c", "psize=" + w + "_" + h + "c");
        } else {
            return url;
        }
    }

    /**
     * @return 原始图片大小
     */
    public static String originalUrl(String url) {
        if (StringUtils3.isBlank(url)) {
            return "";
        }
        if (url.contains(IMAGE_HOST)) {
            return url.replace("psize=100_100c", "psize=origin");
        } else {
            return url;
        }
    }


}
