/*
 * Draws a red rounded badge holding a count to the upper right of the tab's center, after
 * TabButton draws itself. setNumText stores the text and schedules a redraw. Null, empty or "0"
 * text draws no badge.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.gartetor.util.DisplayUtils;
import com.elnoren.core.widget.TabButton;

/**
 * Tab上的数字显示
 */
public class TabNumberButton extends TabButton {

    private Paint redPaint;
    private Paint textPaint;
    private float textBaseline;
    private String numText;

    public TabNumberButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }


    public TabNumberButton(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        redPaint = new Paint();
        redPaint.setColor(0xffff0000);
        redPaint.setAntiAlias(true);
        redPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        textPaint = new Paint();
        textPaint.setColor(0xffffffff);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DisplayUtils.sp2px(getContext(), 10));
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // fm.top is negative, so this equals (top + bottom) / 2, the offset from the baseline to
        // the middle of the font box. Drawing at centerY - textBaseline therefore centers the
        // glyphs vertically on centerY.
        textBaseline = (fm.bottom - fm.top) / 2 + fm.top;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(numText) && !"0".equals(numText)) {
            int width = getWidth();
            int radius = DisplayUtils.dp2px(getContext(), 9);
            // The badge is the text width plus 2dp, widened to at least 18dp. A single digit
            // yields a circle as tall as it is wide, and longer numbers stretch into a pill.
            int totalWidth = (int) textPaint.measureText(numText) + DisplayUtils.dp2px(getContext(), 2);
            int startX = width / 2 + DisplayUtils.dp2px(getContext(), 7);
            int tempTotalWidth = DisplayUtils.dp2px(getContext(), 18);
            if (totalWidth <= tempTotalWidth) {
                totalWidth = tempTotalWidth;
            }
            // The badge starts 3px from the top and is 2 * radius tall. The text is centered at y
            // = 2 + radius, 1px above the badge's middle.
            RectF rectF = new RectF(startX, 3, startX + totalWidth, 3 + radius * 2);
            canvas.drawRoundRect(rectF, radius, radius, redPaint);
            canvas.drawText(numText, startX + totalWidth / 2, 2 + radius - textBaseline, textPaint);
        }
    }

    public void setNumText(String size) {
        this.numText = size;
        // postInvalidate allows setNumText to be called off the UI thread.
        this.postInvalidate();
    }
}
