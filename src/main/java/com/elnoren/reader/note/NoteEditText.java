/*
 * Draws horizontal ruled lines under an EditText's text, one per line height, across the visible
 * scrolled area; setLineColor and setHasLine change the paint or switch the lines off, and then
 * redraw.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 笔记输入框
 */
public class NoteEditText extends EditText {

	/** 画笔 */
	private Paint linePaint;

	/** 是否绘制划线 */
	private boolean hasLine = true;

	public NoteEditText(Context context) {
		super(context);
		initPaint();
	}

	public NoteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public NoteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		linePaint = new Paint();
		linePaint.setColor(Color.BLACK);
		linePaint.setStrokeWidth(1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (hasLine) {
			drawLines(canvas);
		}
	}

	/**
	 * 绘制文本划线
	 * 
	 * @param canvas
	 *            画布
	 */
	public void drawLines(Canvas canvas) {
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();

		int scrollY = getScrollY();
		int right = getScrollX() + getWidth();
		// The bounds include the scroll offset, so the lines move with the scrolled text and stop
		// above the bottom padding.
		int bottom = getHeight() + scrollY - paddingBottom;

		int firstY = scrollY;

		int lineHeight = getLineHeight();
		// Finds the first line below the top using Java's signed remainder; with lineHeight 40 and
		// paddingTop 10, the first line is at 50 when scrollY is 0 and at 130 when scrollY is 100.
		int startY = lineHeight - (firstY - paddingTop) % lineHeight;
		firstY += startY;
		while (firstY < bottom) {
			canvas.drawLine(0, firstY, right, firstY, linePaint);
			firstY += lineHeight;
		}
	}

	/**
	 * 设置划线颜色
	 * 
	 * @param color
	 */
	public void setLineColor(int color) {
		linePaint.setColor(color);
		invalidate();
	}

	/**
	 * 设置是否绘制划线
	 * 
	 * @param hasLine
	 */
	public void setHasLine(boolean hasLine) {
		this.hasLine = hasLine;
		invalidate();
	}
}
