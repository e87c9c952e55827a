package com.elnoren.reader.bookreader;

import android.view.MotionEvent;

/**
 * Receives the long-press gestures and taps of the page view for notes, the drawing of the current
 * page's notes and the end of a note save.
 */
public interface OnNoteActionListener {
	void onLongPress(MotionEvent ev);

	void onLongPressMove(MotionEvent ev);

	void onLongPressUp(MotionEvent ev);

	void drawCurPageNote(BookPageInfo pageInfo);

	void onSaveNoteComplete(boolean success, int count);

	boolean onSingleTap(MotionEvent ev);
}
