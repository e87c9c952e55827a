package com.gartetor.widget.spinkit.b;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A spinner drawable (a "sprite"): once started, each draw paints the frame for the time that has
 * passed, through the drawing hook drawSelf(Canvas); the one who shows it redraws it to animate it.
 * setColor(int) sets its colour.
 */
public abstract class Sprite extends Drawable implements Animatable {

	/** One turn of the animation, in milliseconds. */
	protected static final long CYCLE = 1200;

	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean running;
	private long startTime;

	protected Sprite() {
		paint.setColor(0xffffffff);
	}

	/** Sets the colour. */
	public void setColor(int color) {
		paint.setColor(color);
		invalidateSelf();
	}

	/** Draws the current frame. */
	public void drawSelf(Canvas canvas) {
	}

	/** How far the current cycle has gone, from 0 to 1 (0 while stopped). */
	protected float getCycleProgress() {
		if (!running) {
			return 0f;
		}
		return ((SystemClock.uptimeMillis() - startTime) % CYCLE) / (float) CYCLE;
	}

	@Override
	public void draw(Canvas canvas) {
		drawSelf(canvas);
	}

	@Override
	public void start() {
		if (!running) {
			running = true;
			startTime = SystemClock.uptimeMillis();
			invalidateSelf();
		}
	}

	@Override
	public void stop() {
		running = false;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
