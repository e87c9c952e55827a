/*
 * Custom View that keeps two anti-aliased fill paints and its current size for drawing a bar;
 * drawing, measuring and touch handling are passed to View. drawBg and drawProgress each fill the
 * whole view rectangle, grey and blue respectively, with the shared progress paint.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LightNessView extends View
{
    private Paint progressPaint;
    private int progressWidth;
    private Paint thumbPaint;
    private int progressColor;
    /**
     * D_H and D_W hold 20 until onSizeChanged replaces them with the laid-out height and width.
     */
    private int D_H = 20;
    private int D_W = 20;

    public LightNessView(Context context)
    {
        this(context, null);
    }

    public LightNessView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LightNessView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initConfig(attrs);
    }

    private void initConfig(AttributeSet attrs)
    {
        progressPaint = createPaint();
        progressPaint.setStrokeWidth(2);
        progressPaint.setColor(Color.BLUE);

        thumbPaint = createPaint();
        thumbPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        D_H = h;
        D_W = w;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Shared paint setup: anti-aliased fill with round caps and joins.
     */
    private Paint createPaint()
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    /**
     * Recolours the shared progressPaint to grey, so the blue set in initConfig is lost until
     * drawProgress sets it again.
     */
    private void drawBg(Canvas canvas)
    {
        Rect rect = new Rect(0, 0, D_W, D_H);
        progressPaint.setColor(Color.GRAY);
        canvas.drawRect(rect, progressPaint);
    }

    /**
     * Fills the same full rectangle as drawBg, so a call after it covers the grey completely.
     */
    private void drawProgress(Canvas canvas)
    {
        Rect rect = new Rect(0, 0, D_W, D_H);
        progressPaint.setColor(Color.BLUE);
        canvas.drawRect(rect, progressPaint);
    }

    private void drawThumb(Canvas canvas)
    {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }
}
