/*
 * Turns touches on an ImageView into changes of suppMatrix. onTouch feeds every event to a
 * ScaleGestureDetector and a GestureDetector. Their callbacks post scales or translations to
 * suppMatrix and then call checkAndDisplayMatrix. That method clamps the result and hands
 * baseMatrix followed by suppMatrix to the view, then tells the matrix listener. update, called on
 * construction-time layout and size changes via onGlobalLayout, rebuilds baseMatrix for the
 * current drawable and resets suppMatrix. Scales are measured on suppMatrix alone, so 1.0 always
 * means the fitted size.
 */
package com.elnoren.mobile.group.widget;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Adds pinch zoom, double-tap zoom, dragging and tap callbacks to an ImageView. The drawable is
 * first fitted into the view by the scale type (base matrix); the user's zoom and drag are kept in
 * a second matrix, which is held so that the image never leaves the view's edges. The view is
 * switched to ScaleType.MATRIX while attached.
 */
public class ZoomAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Told whenever the displayed rectangle of the drawable changes.
     */
    public interface OnMatrixChangeListener {
        void onMatrixChanged(RectF rect);
    }

    /**
     * Scale limits are relative to the fitted image: 1.0 is fitted, 3.0 is three times that.
     */
    private static final float DEFAULT_MIN_SCALE = 1.0f;
    private static final float DEFAULT_MID_SCALE = 1.75f;
    private static final float DEFAULT_MAX_SCALE = 3.0f;

    private final ImageView imageView;
    /**
     * baseMatrix fits the drawable into the view, suppMatrix holds the user's zoom and pan, and
     * drawMatrix is scratch space that getDrawMatrix overwrites on each call.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Reused by getDisplayRect, so every caller gets the same object, which the next call
     * overwrites.
     */
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    private float minScale = DEFAULT_MIN_SCALE;
    private float midScale = DEFAULT_MID_SCALE;
    private float maxScale = DEFAULT_MAX_SCALE;
    private boolean zoomable = true;
    private boolean allowParentInterceptOnEdge = true;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

    private OnMatrixChangeListener matrixChangeListener;
    private PhotoTapListeners.OnPhotoTapListener photoTapListener;
    private PhotoTapListeners.OnViewTapListener viewTapListener;
    private View.OnLongClickListener longClickListener;

    /**
     * Both start at 0, so the first layout with a real size triggers update.
     */
    private int lastWidth;
    private int lastHeight;

    public ZoomAttacher(ImageView imageView) {
        this.imageView = imageView;
        // While zoomable with a drawable, onTouch returns true, so the view's own click handling
        // never sees those touches and taps arrive only through the listeners here.
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // ImageView applies setImageMatrix only under MATRIX, so every other scale type would
        // ignore this attacher's matrices.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);

        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        // A NaN or infinite factor is skipped, leaving the matrix untouched.
                        if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                            return false;
                        }
                        float scale = getScale();
                        // Growth is refused at or above maxScale and shrinking at or below
                        // minScale; movement back toward the range is still allowed.
                        if ((scale < maxScale || factor < 1f) && (scale > minScale || factor > 1f)) {
                            // Clamps the result: at scale 2.8 with factor 1.2, 3.36 becomes 3.0,
                            // so applied is 3.0 / 2.8, about 1.071.
                            float target = Math.max(minScale, Math.min(maxScale, scale * factor));
                            float applied = target / scale;
                            // Scaling about the gesture focus keeps the point between the fingers
                            // in place.
                            suppMatrix.postScale(applied, applied, detector.getFocusX(), detector.getFocusY());
                            checkAndDisplayMatrix();
                        }
                        return true;
                    }
                });

        gestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        // While a pinch is running, the finger motion is left to the scale gesture
                        // and does not also pan.
                        if (scaleDetector.isInProgress()) {
                            return false;
                        }
                        // distanceX and distanceY are the old position minus the new one, so
                        // negating them moves the image with the finger.
                        suppMatrix.postTranslate(-distanceX, -distanceY);
                        checkAndDisplayMatrix();
                        ViewParent parent = ZoomAttacher.this.imageView.getParent();
                        if (parent != null) {
                            // At a horizontal edge the parent (e.g. a pager) may take the drag over.
                            RectF rect = getDisplayRect();
                            // distanceX < 0 means the finger moves right, revealing the left side;
                            // rect.left >= -1 means that edge is already in view, with 1px of
                            // slack. A fitted image with left 0 is therefore at its edge on any
                            // horizontal drag.
                            boolean atEdge = rect == null
                                    || (distanceX < 0 && rect.left >= -1f)
                                    || (distanceX > 0 && rect.right <= ZoomAttacher.this.imageView.getWidth() + 1f);
                            // The parent may intercept only when that is allowed and the image is
                            // at the edge; otherwise the disallow from ACTION_DOWN stays.
                            parent.requestDisallowInterceptTouchEvent(!(allowParentInterceptOnEdge && atEdge));
                        }
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        if (longClickListener != null) {
                            longClickListener.onLongClick(ZoomAttacher.this.imageView);
                        }
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        RectF rect = getDisplayRect();
                        if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                            // Fractions of the drawn rect: with left 100, width 400 and a tap at x
                            // 300, x is 0.5.
                            float x = (e.getX() - rect.left) / rect.width();
                            float y = (e.getY() - rect.top) / rect.height();
                            photoTapListener.onPhotoTap(ZoomAttacher.this.imageView, x, y);
                            return true;
                        }
                        // Reached for a tap outside the image, when no photo listener is set, or
                        // when there is no drawable; these coordinates are raw view pixels.
                        if (viewTapListener != null) {
                            viewTapListener.onViewTap(ZoomAttacher.this.imageView, e.getX(), e.getY());
                        }
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Steps min -> mid -> max -> min.
                        float scale = getScale();
                        // With the default limits, a pinched scale of 2.0 passes mid and goes to
                        // 3.0, and 3.0 goes back to 1.0.
                        if (scale < midScale) {
                            zoomTo(midScale, e.getX(), e.getY());
                        } else if (scale < maxScale) {
                            zoomTo(maxScale, e.getX(), e.getY());
                        } else {
                            zoomTo(minScale, e.getX(), e.getY());
                        }
                        return true;
                    }
                });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the view handle the touch itself when zooming is off or there is
        // nothing to zoom.
        if (!zoomable || imageView.getDrawable() == null) {
            return false;
        }
        // Stops a parent such as a pager from taking the gesture at its start; onScroll may hand
        // it back at an edge.
        if (event.getAction() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The scale detector runs first, so isInProgress is already current when the gesture
        // detector's onScroll reads it.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onGlobalLayout() {
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        // Refits only when the size changes; refitting on every layout pass would throw away the
        // user's zoom each time.
        if (width != lastWidth || height != lastHeight) {
            lastWidth = width;
            lastHeight = height;
            update();
        }
    }

    /**
     * Refits the drawable after it or the view changed, dropping the user's zoom.
     */
    public void update() {
        // The zoomable path resets suppMatrix inside updateBaseMatrix, and only when the drawable
        // and view both have sizes.
        if (zoomable) {
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            updateBaseMatrix(imageView.getDrawable());
        } else {
            // The not-zoomable path clears the user's zoom and then lets ImageView fit by its own
            // scale type.
            suppMatrix.reset();
            imageView.setImageMatrix(getDrawMatrix());
            imageView.setScaleType(scaleType);
        }
    }

    public boolean isZoomable() {
        return zoomable;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        update();
        if (!zoomable) {
            imageView.setScaleType(scaleType);
        }
    }

    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        // The drawable's intrinsic bounds mapped through the draw matrix give its on-screen
        // rectangle in view pixels.
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMidScale() {
        return midScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public float getScale() {
        // Reads only the x scale, which is enough because every scale posted here is uniform and
        // checkMatrixBounds only translates.
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public void setAllowParentInterceptOnEdge(boolean allow) {
        this.allowParentInterceptOnEdge = allow;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setMidScale(float midScale) {
        this.midScale = midScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // MATRIX is refused because the attacher itself drives the view with MATRIX; an unchanged
        // value skips a refit that would reset the zoom.
        if (scaleType != null && scaleType != ImageView.ScaleType.MATRIX && scaleType != this.scaleType) {
            this.scaleType = scaleType;
            update();
        }
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setOnMatrixChangeListener(OnMatrixChangeListener listener) {
        this.matrixChangeListener = listener;
    }

    public void setOnPhotoTapListener(PhotoTapListeners.OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public void setOnViewTapListener(PhotoTapListeners.OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    /**
     * Zooms about the centre of the view.
     */
    public void setScale(float scale) {
        zoomTo(scale, imageView.getWidth() / 2f, imageView.getHeight() / 2f);
    }

    /**
     * Replaces the built-in single-tap (photo/view tap) and double-tap (zoom steps) handling.
     */
    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        gestureDetector.setOnDoubleTapListener(listener);
    }

    public void zoomTo(float scale, float focalX, float focalY) {
        float current = getScale();
        // The factor is the target over the current scale (1.5 to 3.0 gives 2.0); unlike a pinch,
        // it is not clamped to min and max.
        float factor = scale / current;
        suppMatrix.postScale(factor, factor, focalX, focalY);
        checkAndDisplayMatrix();
    }

    /**
     * Detaches from the view; the view keeps its last matrix.
     */
    public void cleanup() {
        imageView.setOnTouchListener(null);
        imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        matrixChangeListener = null;
        photoTapListener = null;
        viewTapListener = null;
    }

    private Matrix getDrawMatrix() {
        // Fit first, then the user's matrix, so suppMatrix translations are in view pixels.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private void checkAndDisplayMatrix() {
        // Bounds are corrected before the matrix is shown, so an out-of-bounds frame is never
        // drawn.
        checkMatrixBounds();
        imageView.setImageMatrix(getDrawMatrix());
        if (matrixChangeListener != null) {
            RectF rect = getDisplayRect();
            if (rect != null) {
                matrixChangeListener.onMatrixChanged(rect);
            }
        }
    }

    /**
     * Centres an image smaller than the view and keeps a larger one from leaving the edges.
     */
    private void checkMatrixBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0;
        float deltaY = 0;

        int viewHeight = imageView.getHeight();
        // In a view 800 high, an image 500 high with top 100 moves by 50 to centre it. One 1200
        // high with top 30 moves up by 30. One with bottom 700 moves down by 100.
        if (height <= viewHeight) {
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }

        int viewWidth = imageView.getWidth();
        if (width <= viewWidth) {
            deltaX = (viewWidth - width) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }
        // The correction goes into suppMatrix, so later gestures start from the clamped position.
        suppMatrix.postTranslate(deltaX, deltaY);
    }

    private void updateBaseMatrix(Drawable d) {
        if (d == null) {
            return;
        }
        float viewWidth = imageView.getWidth();
        float viewHeight = imageView.getHeight();
        int drawableWidth = d.getIntrinsicWidth();
        int drawableHeight = d.getIntrinsicHeight();
        // Reset before the size check, so an unsized view or a drawable without intrinsic size
        // leaves an identity fit and nothing is redisplayed.
        baseMatrix.reset();
        if (drawableWidth <= 0 || drawableHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float widthScale = viewWidth / drawableWidth;
        float heightScale = viewHeight / drawableHeight;

        if (scaleType == ImageView.ScaleType.CENTER) {
            // CENTER does no scaling and only centres the drawable at its intrinsic size.
            baseMatrix.postTranslate((viewWidth - drawableWidth) / 2F, (viewHeight - drawableHeight) / 2F);
        } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            // In a 1000x500 view, a 500x500 drawable gets scale max(2, 1) = 2 and becomes
            // 1000x1000. It then moves by (0, -250) so its middle shows.
            float scale = Math.max(widthScale, heightScale);
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2F,
                    (viewHeight - drawableHeight * scale) / 2F);
        } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            // min(1, …) keeps CENTER_INSIDE from enlarging: only drawables larger than the view
            // are shrunk.
            float scale = Math.min(1.0f, Math.min(widthScale, heightScale));
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2F,
                    (viewHeight - drawableHeight * scale) / 2F);
        } else {
            // Every other stored type maps to a ScaleToFit mode; FIT_CENTER, the default, takes
            // the last branch.
            RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            Matrix.ScaleToFit fit;
            if (scaleType == ImageView.ScaleType.FIT_START) {
                fit = Matrix.ScaleToFit.START;
            } else if (scaleType == ImageView.ScaleType.FIT_END) {
                fit = Matrix.ScaleToFit.END;
            } else if (scaleType == ImageView.ScaleType.FIT_XY) {
                fit = Matrix.ScaleToFit.FILL;
            } else {
                fit = Matrix.ScaleToFit.CENTER;
            }
            baseMatrix.setRectToRect(src, dst, fit);
        }
        // A new fit drops the user's zoom and pan before the first display.
        suppMatrix.reset();
        checkAndDisplayMatrix();
    }
}
