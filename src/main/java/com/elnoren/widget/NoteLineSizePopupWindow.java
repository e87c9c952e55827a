/*
 * Shows a popup list of note line sizes. The context passed in also serves as the reader callback.
 * initViews finds the background layout and the list inside the popup view, attaches the adapter
 * given through setNoteLineSizeAdapter, and paints a day or night background based on mReadMode.
 * Picking a row reports its position to the callback as a note-line-size button press and closes
 * the popup. initViews reads mAdapter and mReadMode, so setNoteLineSizeAdapter and setReadMode
 * only take effect if they are called before initViews runs.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elnoren.core.ResourceUtil;
import com.elnoren.reader.PopupViewController;
import com.elnoren.reader.bookreader.BookReaderCallback;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.note.LineSizeAdapter;

public class NoteLineSizePopupWindow extends PopupViewController {
	private Context mContext;

	private BookReaderCallback actionListener;
	private int mReadMode = 0;
	
	private RelativeLayout mLayoutNoteLineSizeWinBack;
	private ListView lvNoteLineSizeList;
	private LineSizeAdapter mAdapter;
	
	public NoteLineSizePopupWindow(Context context, View owner,
			View popubView) {
		super(owner, popubView);

		mContext = context;
		// The cast requires the context to implement BookReaderCallback; any other context throws
		// a ClassCastException here.
		actionListener = (BookReaderCallback) mContext;

        setMode(1);

	}

	@Override
	protected void initViews() {
		super.initViews();

		injectViews();

        lvNoteLineSizeList.setAdapter(mAdapter);
        lvNoteLineSizeList.setOnItemClickListener(new NoteLineSizeItemClickListener());
		adjustViews();
	}
	private void adjustViews() {
		// Mode 1 selects the night drawable; any other value, including the default 0, gets the
		// day drawable.
		if(mReadMode == 1) {
			mLayoutNoteLineSizeWinBack.setBackgroundResource(ResourceUtil.getResourceId(mContext, "drawable", "epub_lum_back_nightmode"));
		} else {
			mLayoutNoteLineSizeWinBack.setBackgroundResource(ResourceUtil.getResourceId(mContext, "drawable", "epub_lum_back"));
		}
	}
    private void injectViews() {
    	mLayoutNoteLineSizeWinBack = (RelativeLayout)mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "win_back"));
		lvNoteLineSizeList = (ListView)mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "note_line_size_list"));
	}
	class NoteLineSizeItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			actionListener.onClickButton(EnumReaderButton.NoteLineSize, view, position);
			dismiss();
		}
	}
	
	public void setReadMode(int mode) {
		this.mReadMode = mode;
	}
    public void setNoteLineSizeAdapter(LineSizeAdapter adapter) {
        this.mAdapter = adapter;
    }
}
