package com.elnoren.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.reader.bookreader.PageMode;

/**
 * The view the book's pages are drawn in. Its page mode draws the pages and takes the touches;
 * the view keeps the text selected by a long press and whether that selection is underlined.
 */
public class BookView extends View {
	private PageMode pageMode;
	private String selectText;
	private boolean drawLine;
	private boolean isLongPress;

	public BookView(Context context) {
		super(context);
	}

	public void setPageMode(PageMode pageMode) {
		this.pageMode = pageMode;
		if (getWidth() > 0) {
			pageMode.setViewSize(getWidth(), getHeight());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pageMode != null) {
			pageMode.setViewSize(w, h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (pageMode != null) {
			pageMode.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return pageMode != null && pageMode.handleTouchEvent(event);
	}

	public String getSelectText() {
		return selectText;
	}

	/** Whether the selected text is underlined. */
	public void setDrawLine(boolean drawLine) {
		this.drawLine = drawLine;
		invalidate();
	}

	public void setIsLongPress(boolean isLongPress) {
		this.isLongPress = isLongPress;
	}
}
