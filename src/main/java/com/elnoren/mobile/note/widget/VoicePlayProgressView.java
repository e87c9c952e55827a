package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gartetor.util.DisplayUtils;

/**
 * The record/play button of the voice recorder. While a recording is played back it draws a ring
 * around the button that fills clockwise from the top as curLength goes to maxLength (both in
 * seconds).
 */
public class VoicePlayProgressView extends ImageView {

    private boolean showProgress;
    private long maxLength;
    private long curLength;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public VoicePlayProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DisplayUtils.dp2px(context, 3));
        paint.setColor(Color.parseColor("#0099ff"));
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        invalidate();
    }

    public void setMaxLength(long maxLength) {
        this.maxLength = maxLength;
        invalidate();
    }

    public void setCurLength(long curLength) {
        this.curLength = curLength;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showProgress || maxLength <= 0) {
            return;
        }
        // The ring is drawn around the image, which is centred in the view.
        float size = Math.min(getWidth(), getHeight());
        float half = paint.getStrokeWidth() / 2;
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        float sweep = 360f * Math.min(curLength, maxLength) / maxLength;
        canvas.drawArc(oval, -90, sweep, false, paint);
    }
}
