/*
 * Draws a cover bitmap stretched to the drawable's bounds, then up to two veils over it: a white
 * one with alpha LOADING_ALPHA while downloading or paused, then a black one with alpha DIM_ALPHA
 * when dimmed. The three flag setters store a state and call invalidateSelf only when it changes,
 * so the host redraws. setAlpha and setColorFilter change only the bitmap paint, so the veils keep
 * their own alpha.
 */
package com.elnoren.bookshelf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A book cover scaled to the bounds. Dimmed (pressed or in edit mode) draws a dark veil over it;
 * downloading and paused draw a lighter veil, so the cover of a book not yet on the device looks
 * faded until its download completes.
 */
public class BookCoverDrawable extends Drawable {

    private static final int DIM_ALPHA = 0x66;
    private static final int LOADING_ALPHA = 0x99;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint veilPaint = new Paint();
    /**
     * Reused source rectangle, reset to the whole bitmap on each draw, so a new bitmap of another
     * size still maps fully.
     */
    private final Rect src = new Rect();
    private Bitmap bitmap;
    private boolean dimmed;
    private boolean downloading;
    private boolean paused;

    public BookCoverDrawable(Context context) {
    }

    /**
     * A null bitmap draws nothing but the veils.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidateSelf();
    }

    public void setDimmed(boolean dimmed) {
        if (this.dimmed != dimmed) {
            this.dimmed = dimmed;
            invalidateSelf();
        }
    }

    public void setDownloading(boolean downloading) {
        if (this.downloading != downloading) {
            this.downloading = downloading;
            invalidateSelf();
        }
    }

    public void setPaused(boolean paused) {
        if (this.paused != paused) {
            this.paused = paused;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bitmap != null && !bitmap.isRecycled()) {
            src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // The whole bitmap is mapped onto bounds without keeping the aspect ratio, e.g. a
            // 300×400 cover in 150×150 bounds is scaled by 0.5 across and 0.375 down.
            canvas.drawBitmap(bitmap, src, bounds, bitmapPaint);
        }
        if (downloading || paused) {
            // Drawn before the dim veil, so a downloading cover that is also dimmed gets both
            // veils stacked.
            veilPaint.setColor(LOADING_ALPHA << 24 | 0xFFFFFF);
            canvas.drawRect(bounds, veilPaint);
        }
        if (dimmed) {
            veilPaint.setColor(DIM_ALPHA << 24);
            canvas.drawRect(bounds, veilPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 reports no intrinsic size, so the view sizes the drawable from its bounds alone.
        return bitmap == null ? -1 : bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap == null ? -1 : bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the veils are semi-transparent and the bitmap may have alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
