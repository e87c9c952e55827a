/*
 * A TextView that paints a filled, anti-aliased red circle of 9dp radius at its center, then draws
 * its normal text on top.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gartetor.util.DisplayUtils;

public class RedCircleTipView extends TextView {

    private Paint paint;

    public RedCircleTipView(Context context) {
        super(context);
        initPaint();
    }

    public RedCircleTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(0xffff0000);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int radius = DisplayUtils.dp2px(getContext(), 9);
        // Drawing before super.onDraw keeps the text above the circle. A view smaller than 18dp
        // clips the circle at its edges.
        canvas.drawCircle(width / 2, height / 2, radius, paint);
        super.onDraw(canvas);
    }
}
