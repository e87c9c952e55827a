/*
 * Receives an icon bitmap, whether decoded from the cache file or downloaded.
 */
package com.elnoren.mobile.webapp;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onLoaded(Bitmap bitmap);
}
