/*
 * Draws each frame as a 270-degree stroked arc in the largest square centred in the bounds,
 * starting at the cycle progress times 360 degrees.
 */
package com.gartetor.widget.spinkit.c;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.gartetor.widget.spinkit.b.Sprite;

/**
 * A circle spinner: a three-quarter ring that turns once per cycle, centred in the bounds.
 */
public class Circle extends Sprite {

	private final RectF oval = new RectF();

	@Override
	public void drawSelf(Canvas canvas) {
		Rect bounds = getBounds();
		float size = Math.min(bounds.width(), bounds.height());
		float stroke = Math.max(1f, size / 8f);
		paint.setStyle(android.graphics.Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		// Pulling in by half the stroke keeps the line inside the square: size 80 gives stroke 10
		// and half 35.
		float half = (size - stroke) / 2f;
		oval.set(bounds.exactCenterX() - half, bounds.exactCenterY() - half,
				bounds.exactCenterX() + half, bounds.exactCenterY() + half);
		canvas.drawArc(oval, getCycleProgress() * 360f, 270f, false, paint);
	}
}
