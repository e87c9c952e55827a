/*
 * An ImageView that hands zooming, scale limits and tap and matrix listeners to a ZoomAttacher
 * built in its constructor. It asks the attacher to refit whenever a new image is set. ImageView's
 * own constructor may call the overridden setScaleType and setImage methods before the attacher
 * field exists. Those calls are stashed or skipped, and the stashed scale type is applied once the
 * attacher is made. On detach the attacher drops its listeners.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.widget.ImageView;

/**
 * ImageView that can be zoomed by pinch and double tap and dragged when zoomed (see ZoomAttacher);
 * taps are reported through PhotoTapListeners.
 */
public class PhotoView extends ImageView implements ZoomableView {

    private final ZoomAttacher attacher;
    /**
     * Has no initializer, so a value stored here while the ImageView constructor runs is not wiped
     * by this class's field initialisation afterwards.
     */
    private ScaleType pendingScaleType;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Calling super bypasses the override below and puts MATRIX on the ImageView directly.
        super.setScaleType(ScaleType.MATRIX);
        // Read before the attacher is built, because the ZoomAttacher constructor calls
        // setScaleType(MATRIX) on this view while attacher is still null, which stores MATRIX
        // here.
        ScaleType xmlScaleType = pendingScaleType;
        attacher = new ZoomAttacher(this);
        if (xmlScaleType != null) {
            // Now reaches the attacher, which ignores MATRIX and its current default FIT_CENTER.
            setScaleType(xmlScaleType);
        }
        // Clears the MATRIX stashed during the attacher's construction.
        pendingScaleType = null;
    }

    @Override
    public boolean isZoomable() {
        return attacher.isZoomable();
    }

    @Override
    public void setZoomable(boolean zoomable) {
        attacher.setZoomable(zoomable);
    }

    @Override
    public RectF getDisplayRect() {
        return attacher.getDisplayRect();
    }

    @Override
    public float getMinScale() {
        return attacher.getMinScale();
    }

    @Override
    public float getMidScale() {
        return attacher.getMidScale();
    }

    @Override
    public float getMaxScale() {
        return attacher.getMaxScale();
    }

    @Override
    public float getScale() {
        return attacher.getScale();
    }

    @Override
    public ScaleType getScaleType() {
        // Returns the attacher's fitting type, never MATRIX, even though the ImageView itself
        // draws with MATRIX.
        return attacher.getScaleType();
    }

    @Override
    public void setAllowParentInterceptOnEdge(boolean allow) {
        attacher.setAllowParentInterceptOnEdge(allow);
    }

    @Override
    public void setMinScale(float minScale) {
        attacher.setMinScale(minScale);
    }

    @Override
    public void setMidScale(float midScale) {
        attacher.setMidScale(midScale);
    }

    @Override
    public void setMaxScale(float maxScale) {
        attacher.setMaxScale(maxScale);
    }

    /**
     * The ImageView constructor may set the scale type from XML before the attacher exists; that
     * value is applied once the attacher is made.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (attacher != null) {
            attacher.setScaleType(scaleType);
        } else {
            pendingScaleType = scaleType;
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Null while the ImageView constructor sets an image; the first layout with a real size
        // then refits it through the attacher's layout listener.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // The attacher keeps the listener and fires it from its long-press gesture, because its
        // touch listener consumes the touches the view would need for its own long-click.
        attacher.setOnLongClickListener(l);
    }

    @Override
    public void setOnMatrixChangeListener(ZoomAttacher.OnMatrixChangeListener listener) {
        attacher.setOnMatrixChangeListener(listener);
    }

    @Override
    public void setOnPhotoTapListener(PhotoTapListeners.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    @Override
    public void setOnViewTapListener(PhotoTapListeners.OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }

    public void setMinimumScale(float minScale) {
        attacher.setMinScale(minScale);
    }

    public void setMaximumScale(float maxScale) {
        attacher.setMaxScale(maxScale);
    }

    public void setScale(float scale) {
        attacher.setScale(scale);
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        attacher.setOnDoubleTapListener(listener);
    }

    @Override
    public void zoomTo(float scale, float focalX, float focalY) {
        attacher.zoomTo(scale, focalX, focalY);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the attacher's touch and layout listeners while the view is leaving the window.
        attacher.cleanup();
        super.onDetachedFromWindow();
    }
}
