/*
 * Contract for a page drawing tool: start, end, cancel and clear a drawing, take touch events, and
 * set color, selection and pen width.
 */
package com.elnoren.reader.note;

import android.view.MotionEvent;

public interface NoteDrawListener {

	abstract void startDraw();

	abstract void endDraw();

	abstract void cancelDraw();

	abstract void clearDraw();

	abstract boolean onTouchEvent(MotionEvent event);

	abstract void setColor(int color);

	abstract void setSelected(boolean selected);
	
    abstract void setPenWidth(int width);

}
