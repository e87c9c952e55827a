/*
 * A ProgressBar that prints its progress as a whole percentage centered over the bar, painting the
 * text on top after the normal bar is drawn.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class VideoProgressView extends ProgressBar {
	private Paint textPaint;
	private String progressText = "";

	public VideoProgressView(Context context) {
		super(context);
		initPaint();
	}

	public VideoProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public VideoProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	@Override
	public synchronized void setProgress(int progress) {
		// Updates the text first, so the redraw started by super.setProgress shows the new value.
		setText(progress);
		super.setProgress(progress);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect();
		this.textPaint.getTextBounds(this.progressText, 0,
				this.progressText.length(), rect);
		int x = getWidth() / 2 - rect.centerX();
		int y = getHeight() / 2 - rect.centerY();
		canvas.drawText(this.progressText, x, y, this.textPaint);
	}

	private void initPaint() {
		this.textPaint = new Paint();
		this.textPaint.setColor(-16777216);
		this.textPaint.setTextSize(34.0F);
	}

	/**
	 * Call this after changing the maximum, since the text depends on getMax and setProgress is
	 * the only other place that rebuilds it.
	 */
	public void refreshText() {
		setText(getProgress());
	}

	/**
	 * Truncates toward zero: progress 37 of max 200 gives 18.5, shown as "18 %".
	 */
	public void setText(int progress) {
		this.progressText = String.valueOf((int) (progress * 1.0 / getMax() * 100.0)
				+ " %");
	}
}
