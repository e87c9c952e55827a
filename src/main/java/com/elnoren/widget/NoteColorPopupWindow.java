package com.elnoren.widget;

import android.content.Context;
import android.view.View;

import com.elnoren.core.ResourceUtil;
import com.elnoren.reader.PopupViewController;
import com.elnoren.reader.bookreader.BookReaderCallback;
import com.elnoren.reader.bookreader.EnumReaderButton;

/**
 * Popup of the note colours (layout note_color_dlg): a tap on a colour reports it to the reader
 * through BookReaderCallback as EnumReaderButton.NoteColor with the colour as value, then closes.
 * The colours are those of the PDF note view's colour dialog.
 */
public class NoteColorPopupWindow extends PopupViewController implements View.OnClickListener {
	private static final String[] BUTTONS = {"mNoteColorDlgToRed", "mNoteColorDlgToGrn",
			"mNoteColorDlgToBlu", "mNoteColorDlgToBlk", "mNoteColorDlgToYel"};
	private static final int[] COLORS = {0x80ff0000, 0x8035ff43, 0x800000ff, 0x80000000, 0x80ffff00};

	private Context mContext;
	private BookReaderCallback actionListener;
	private int mReadMode = 0;

	public NoteColorPopupWindow(Context context, View owner, View popubView) {
		super(owner, popubView);
		mContext = context;
		// The context must implement BookReaderCallback, or this cast throws ClassCastException.
		actionListener = (BookReaderCallback) mContext;
		setMode(1);
	}

	@Override
	public void initViews() {
		super.initViews();
		for (String name : BUTTONS) {
			mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", name)).setOnClickListener(this);
		}
		View back = mPopubView.findViewById(ResourceUtil.getResourceId(mContext, "id", "note_color_win_back"));
		if (mReadMode == 1) {
			back.setBackgroundResource(ResourceUtil.getResourceId(mContext, "drawable", "epub_lum_back_nightmode"));
		} else {
			back.setBackgroundResource(ResourceUtil.getResourceId(mContext, "drawable", "epub_lum_back"));
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < BUTTONS.length; i++) {
			if (v.getId() == ResourceUtil.getResourceId(mContext, "id", BUTTONS[i])) {
				actionListener.onClickButton(EnumReaderButton.NoteColor, v, COLORS[i]);
				break;
			}
		}
		dismiss();
	}

	public void setReadMode(int mode) {
		this.mReadMode = mode;
	}
}
