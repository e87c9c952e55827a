/*
 * Draws a spinner: a full gray ring with a white 45-degree arc on top that advances 10 degrees per
 * frame. Each onDraw schedules the next redraw 30 ms later, so it keeps animating while drawn, one
 * turn taking 36 frames. The ProgressBar progress value is not used in drawing. A single Paint is
 * set up before each stroke and reset afterwards.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.elnoren.core.util.DensityUtil;

public class CircleProgressBar extends ProgressBar {
	
	private int primaryColor;
	private int secondaryColor;

	private Paint paint;
	private RectF arcBounds;

	private int rotation = 0;
	private int sweepAngle = 45;

	/**
	 * Starts in dp and is converted in place to pixels in init, so init must run only once per
	 * instance.
	 */
	private int strokeWidth = 2;
	
	public CircleProgressBar(Context context) {
		super(context);
		
		this.init();
	}

	public CircleProgressBar(Context context, AttributeSet attributes) {
		super(context, attributes);
		
		this.init();
	}

	public CircleProgressBar(Context context, AttributeSet attributes, int defStyle) {
		super(context, attributes, defStyle);
		
		this.init();
	}
	
	private void init() {
		
		this.primaryColor = Color.rgb(135, 138, 140);
		this.secondaryColor = Color.rgb(255, 255, 255);
		this.strokeWidth = DensityUtil.dpToPx(this.getContext(), (float) strokeWidth);
		this.arcBounds = new RectF();

		this.initPaint();
	}
	
	private void initPaint() {
		
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.paint.setAntiAlias(true);
		this.paint.setColor(Color.TRANSPARENT);
		this.paint.setDither(true);
		this.paint.setFilterBitmap(true);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
			
		// Inset by the stroke width plus padding so the stroke stays inside the view.
		arcBounds.set(strokeWidth + getPaddingLeft(),
					strokeWidth + getPaddingTop(),
					getWidth() - strokeWidth - getPaddingRight(),
					getHeight() - strokeWidth - getPaddingBottom());

		drawBackground(canvas, arcBounds);
		drawForeground(canvas, arcBounds);

		// Wraps at 360. Example: 350 + 10 becomes 0.
		rotation += 10;
		postInvalidateDelayed(30);
		rotation = rotation % 360;
	}
	
	private void drawBackground(Canvas canvas, RectF arcBounds) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(primaryColor);
		paint.setStrokeWidth(strokeWidth);

		canvas.save();
		canvas.drawArc(arcBounds, 0, 360, false, paint);
		canvas.restore();
		resetPaint();
	}

	private void drawForeground(Canvas canvas, RectF arcBounds) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(secondaryColor);
		paint.setStrokeWidth(strokeWidth);
		
		canvas.save();
		canvas.drawArc(arcBounds, rotation, sweepAngle, false, paint);
		canvas.restore();
		resetPaint();
	}

	private void resetPaint() {
		// reset clears colour, style and width; initPaint then restores the anti-alias, dither and
		// filter settings.
		this.paint.reset();
		this.initPaint();
	}
}
