/*
 * Draws an ImageView's content clipped to a rounded rectangle. onLayout sizes the shared rect to
 * the view's bounds. draw then paints a white rounded rect into an offscreen layer and draws the
 * normal image content into a second layer composited with SRC_IN, so only pixels over the rounded
 * shape remain. setRectAdius changes the corner radius and redraws.
 */
package com.elnoren.bookshelf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView2 extends ImageView {

    private final RectF rect = new RectF();
    private float radius = 8f;
    private final Paint mPaint = new Paint();
    private final Paint mPaint2 = new Paint();

    public RoundedImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RoundedImageView2(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        mPaint.setAntiAlias(true);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mPaint2.setAntiAlias(true);
        mPaint2.setColor(0xFFFFFFFF);
        // The default of 8 is scaled by screen density, e.g. 16 pixels at density 2, but a value
        // passed to setRectAdius is used as pixels without scaling.
        radius = radius * getResources().getDisplayMetrics().density;
    }

    public void setRectAdius(float _radius) {
        radius = _radius;
        this.invalidate();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth();
        int height = getHeight();
        // Local coordinates are used because the canvas given to draw already starts at the view's
        // own origin.
        rect.set(0, 0, width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        // draw the rounded mask first, then the image content through SRC_IN so it is clipped to it
        canvas.saveLayer(rect, mPaint2, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(rect, radius, radius, mPaint2);
        // mPaint's SRC_IN mode takes effect when this layer is restored, keeping only the content
        // that lies over the white shape.
        canvas.saveLayer(rect, mPaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        // Restore the inner layer, then the outer saveLayer.
        canvas.restore();
        canvas.restore();
    }
}
