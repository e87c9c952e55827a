package com.elnoren.mobile.group.widget;

import android.view.View;

/**
 * Tap callbacks of a zoomable image (PhotoView / ZoomAttacher).
 */
public class PhotoTapListeners {

    /**
     * A tap on the image itself; x and y are the tap's position within the displayed image, as
     * fractions (0 to 1) of its width and height.
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    /**
     * A tap anywhere on the view (also outside the image); x and y are view coordinates.
     */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
