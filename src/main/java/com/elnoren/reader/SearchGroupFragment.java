package com.elnoren.reader;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

/**
 * A screen that shows a page in the reading-template mode of the PDF note view: the note view
 * hands it its touches and takes its picture for note snapshots while its state is 1 (shown).
 */
public abstract class SearchGroupFragment extends Fragment {

	public abstract void dispatchTouch(MotionEvent event);

	/** 1 while the screen is shown. */
	public abstract int getScreenState();

	/** The picture of the screen, or null when it has none. */
	public abstract Bitmap getScreenBitmap();
}
