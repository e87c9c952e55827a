/*
 * Declares what a zoomable image view offers: turning zoom on and off, reading and setting the
 * min, mid and max scale bounds, reading the current scale and display rectangle, choosing the
 * scale type, registering tap, long-click and matrix-change listeners, controlling parent
 * interception at edges, and zooming to a scale around a focal point.
 */
package com.elnoren.mobile.group.widget;

import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

public interface ZoomableView {

    boolean isZoomable();

    void setZoomable(boolean zoomable);

    // Getters

    RectF getDisplayRect();

    float getMinScale();

    float getMidScale();

    float getMaxScale();

    float getScale();

    ImageView.ScaleType getScaleType();

    // Setters
    void setAllowParentInterceptOnEdge(boolean allow);

    void setMinScale(float minScale);

    void setMidScale(float midScale);

    void setMaxScale(float maxScale);

    void setScaleType(ImageView.ScaleType scaleType);

    void setOnLongClickListener(View.OnLongClickListener l);

    void setOnMatrixChangeListener(ZoomAttacher.OnMatrixChangeListener listener);

    void setOnPhotoTapListener(PhotoTapListeners.OnPhotoTapListener listener);

    void setOnViewTapListener(PhotoTapListeners.OnViewTapListener listener);

    void zoomTo(float scale, float focalX, float focalY);
}
