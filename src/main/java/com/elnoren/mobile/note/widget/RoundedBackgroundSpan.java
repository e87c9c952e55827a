/*
 * Text span that draws its characters over a rounded rectangle. getSize reports the width as the
 * measured text plus padding on each side, and draw fills the rectangle and then draws the text
 * inset by padding.
 */
package com.elnoren.mobile.note.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * 带圆角的Span
 */
public class RoundedBackgroundSpan extends ReplacementSpan {

    /**
     * 背景色
     */
    private int backgroundColor;
    /**
     * 字体颜色
     */
    private int textColor;

    private int padding;

    /**
     * Written by getSize and read by draw, so draw relies on the span being measured first.
     */
    private int measuredWidth;

    private int spanHeight;

    public RoundedBackgroundSpan(int backgroundColor, int textColor, int padding) {
        super();
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.padding = padding;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // For example, text measuring 40px with a padding of 8 reports 56px.
        measuredWidth = (int) (paint.measureText(text, start, end) + 2 * padding);

        return measuredWidth;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        paint.setColor(backgroundColor);
        paint.setAntiAlias(true);

        // The rectangle runs from the baseline plus ascent (a negative value) to the baseline plus
        // descent, so it covers the font's glyph height rather than the whole line. padding also
        // serves as the corner radius.
        RectF oval = new RectF(x, y + paint.ascent(), x + measuredWidth, y + paint.descent());
        // drawRoundRect 的后面两个参数，分别为x,y方向上的圆角半径
        canvas.drawRoundRect(oval, padding, padding, paint);
        // The text color is set after the fill because both use the same Paint.
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + padding, y, paint);
    }
}
