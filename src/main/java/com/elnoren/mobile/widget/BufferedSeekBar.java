/*
 * Draws an animated circle spinner beside the thumb of a SeekBar while the secondary progress has
 * not run ahead of the current progress. onDraw paints the bar and then calls drawBuffer.
 * drawBuffer starts and draws the spinner while isBuffering holds and stops it otherwise. The
 * spinner's drawSelf posts an invalidate, so each spinner frame causes another redraw of the bar
 * for as long as it keeps being drawn.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.gartetor.widget.spinkit.b.Sprite;
import com.gartetor.widget.spinkit.c.Circle;

/**
 * 带缓冲的进度条
 */
public class BufferedSeekBar extends SeekBar{
	
	private boolean enableBuffer = true;
	private boolean showOnBuffing;
	private Sprite spinner;

	public BufferedSeekBar(Context context) {
		super(context);
		initSpinner();
	}

	public BufferedSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSpinner();
	}

	public BufferedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initSpinner();
	}
	
	protected void initSpinner() {
		spinner = new Circle() {
			@Override
			public void drawSelf(Canvas canvas) {
				super.drawSelf(canvas);
				BufferedSeekBar.this.postInvalidate();
			}
		};
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBuffer(canvas);
	}
	
	protected void drawBuffer(Canvas canvas) {
		if (isBuffering()) {
			if (!spinner.isRunning()) {
				spinner.start();
			}
			
			// The spinner is positioned and drawn only from API 16, where getThumb exists. On
			// older versions it is started but never drawn.
			if (Build.VERSION.SDK_INT >= 16) {//Build.VERSION_CODES.JELLY_BEAN
				Drawable thumb = getThumb();
				if (thumb != null) {
					Rect bounds = thumb.getBounds();
					int width = getThumb().getIntrinsicWidth();
					// The box sits one thumb width to the right of the thumb bounds, moved back by
					// the thumb offset. It is inset 2dp at the top and bottom and 4dp on the
					// right.
					Rect rect = new Rect(bounds.left + width - getThumbOffset(),
							bounds.top + dp2px(2), 
							bounds.right + width - getThumbOffset() - dp2px(4), 
							bounds.bottom - dp2px(2));
					spinner.setBounds(rect);
					spinner.draw(canvas);
				}
			}
		} else {
			spinner.stop();
		}
	}
	
	public void setSpriteColor(int color) {
		spinner.setColor(color);
	}
	
	public void setEnableBuffer(boolean enableBuffer) {
		this.enableBuffer = enableBuffer;
		invalidate();
	}
	
	public void setShowOnBuffing(boolean showOnBuffing) {
		this.showOnBuffing = showOnBuffing;
		invalidate();
	}

	/**
	 * Example: with max 100, secondary 40 and progress 45 it is buffering. With progress 30 it is
	 * buffering only if showOnBuffing is set. When secondary equals max it never is.
	 */
	protected boolean isBuffering() {
		if (enableBuffer && isEnabled()) {
			if (getSecondaryProgress() < getMax()) {
				if (showOnBuffing) {
					return true;
				}
				if (getProgress() >= getSecondaryProgress()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Adds 0.5 before truncating, so the result rounds to the nearest pixel. Example: 2dp at
	 * density 1.5 is 3.5, which truncates to 3.
	 */
	private int dp2px(float dp) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
