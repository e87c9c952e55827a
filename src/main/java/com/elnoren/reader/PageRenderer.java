package com.elnoren.reader;

import android.graphics.Bitmap;
import android.view.MotionEvent;

/**
 * Abstraction over whatever draws the reader page, for snapshots, touch input and overlay control.
 */
public interface PageRenderer {
    /**
     * Capture the current page as a Bitmap.
     */
    Bitmap captureBitmap();

    /**
     * Handle touch event.
     */
    boolean handleTouch(MotionEvent ev);

    /**
     * Show or hide the overlay.
     */
    void setOverlayVisible(boolean visible, int screenIndex);

    /**
     * Get current page number.
     */
    int getCurrentPage();
}
