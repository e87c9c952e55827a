package com.elnoren.reader.bookreader;

import android.view.MotionEvent;
import android.view.View;

import com.elnoren.reader.document.PageInfo;

/**
 * What the reader screen offers to its bars, popups and managers (they cast their context to it).
 */
public interface BookReaderCallback {
	BookReader getBookReaderInfo();

	/** A control of the reader was used; value is the control's value (progress, mode, ...). */
	void onClickButton(EnumReaderButton button, View view, int value);

	void goToPage(PageInfo pageInfo);

	/** Whether a page is being loaded; with true the screen also shows that it is loading. */
	boolean isLoadingPage(boolean showLoading);

	/** Shows or hides the tool bars: top bar visibility and bottom bar visibility (-1 = unchanged). */
	void updateToolsBar(int topVisibility, int bottomVisibility);

	void onLongPress(MotionEvent ev);

	/** Leaves the reader (the back button of the top bar). */
	void back();
}
