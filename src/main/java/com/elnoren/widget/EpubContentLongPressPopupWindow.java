/*
 * Shows a small popup of actions for text selected by a long press in a book view, and tints it to
 * match the reader background. The host context must implement BookReaderCallback, and the reader
 * info it supplies at construction is what changeTheme compares against. setBookView must be
 * called before the first button tap, because every tap dismisses the popup and clears the book
 * view's long-press state before acting.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.dao.BookNoteDao;
import com.elnoren.reader.bookreader.BookReader;
import com.elnoren.reader.bookreader.BookReaderCallback;
import com.elnoren.reader.view.BookView;
import com.elnoren.readerex.phone.R;

public class EpubContentLongPressPopupWindow extends PopupWindow {
	private Context mContext;
	private BookReaderCallback actionListener;
	private TextView drawLineTv, writeNoteTv, shareTv, copyTv;
	private LinearLayout bgLayout;
	private BookView mBookView;
		
	private BookNoteDao bookNoteDBManager;
	private BookReader mBookReaderInfo;

	public EpubContentLongPressPopupWindow(Context context, int layoutId) {
		super(context);
		mContext = context;
		// The cast throws ClassCastException if the context does not implement BookReaderCallback.
		actionListener = (BookReaderCallback) mContext;
		bookNoteDBManager = new BookNoteDao(mContext);
		mBookReaderInfo = actionListener.getBookReaderInfo();
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layoutId, null);
		setContentView(view);
		// onClickListener is a field initializer, so it is already assigned when this constructor
		// body runs and initView can attach it to the buttons.
		initView(view);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
			// mBookView comes only from setBookView and is null until then.
			mBookView.setIsLongPress(false);
			if(v == copyTv){
				// Copy and underline both toast the current selection; underline also switches the
				// book view into line-drawing mode.
				ToastUtils.showShortToast(mContext, mBookView.getSelectText());
			} else if(v == drawLineTv){
				ToastUtils.showShortToast(mContext, mBookView.getSelectText());
				mBookView.setDrawLine(true);
			} else if(v == writeNoteTv){
				ToastUtils.showShortToast(mContext, "写笔记");
			} else if(v == shareTv){
				ToastUtils.showShortToast(mContext, "转发");
			}
		}
	}; 

	private void initView(View view) {
		shareTv = (TextView) view.findViewById(R.id.shareTv);
		drawLineTv = (TextView) view.findViewById(R.id.drawLineTv);
		copyTv = (TextView) view.findViewById(R.id.copyTv);
		writeNoteTv = (TextView) view.findViewById(R.id.writeNoteTv);
		bgLayout = (LinearLayout) view.findViewById(R.id.read_progress_bg_layout);
		
		shareTv.setOnClickListener(onClickListener);
		drawLineTv.setOnClickListener(onClickListener);
		copyTv.setOnClickListener(onClickListener);
		writeNoteTv.setOnClickListener(onClickListener);
	}
	
	
	public void setBookView(BookView bookView){
		mBookView = bookView;
	}
	
	private void setWhiteTheme(){
		mContext.getResources().getColor(com.elnoren.reader.R.color.color_999999);
		mContext.getResources().getColorStateList(com.elnoren.reader.R.color.font_set_white_selector);
	}
	private void setDarkTheme(){
		mContext.getResources().getColor(com.elnoren.reader.R.color.normal_black);
		mContext.getResources().getColorStateList(com.elnoren.reader.R.color.font_set_selector);
	}
	
	public void changeTheme(){
		// Picks the popup background by exact match of the reader background color against four
		// resource colors. The three light backgrounds get the dark text styling and the black one
		// gets the white styling. Any other color leaves the current background unchanged.
		if(mContext.getResources().getColor(com.elnoren.reader.R.color.color_f5f6f8) == mBookReaderInfo.readSetting.getBgColor()){
			bgLayout.setBackgroundResource(com.elnoren.reader.R.drawable.epub_white);
			setDarkTheme();
		}else if(mContext.getResources().getColor(com.elnoren.reader.R.color.epub_black_bg_color) == mBookReaderInfo.readSetting.getBgColor()){
			bgLayout.setBackgroundResource(com.elnoren.reader.R.drawable.epub_dark);
			setWhiteTheme();
		}else if(mContext.getResources().getColor(com.elnoren.reader.R.color.color_faf3e3) == mBookReaderInfo.readSetting.getBgColor()){
			bgLayout.setBackgroundResource(com.elnoren.reader.R.drawable.epub_yellow);
			setDarkTheme();
		}
		else if(mContext.getResources().getColor(com.elnoren.reader.R.color.color_add0b2) == mBookReaderInfo.readSetting.getBgColor()){
			bgLayout.setBackgroundResource(com.elnoren.reader.R.drawable.epub_green);
			setDarkTheme();
		}
	}

	@Override
	public int getHeight(){
		// Reports the laid-out pixel size of the content layout rather than the WRAP_CONTENT value
		// set in the constructor, so it is 0 until the popup has been laid out once.
		return bgLayout.getHeight();
	}
	
	@Override
	public int getWidth(){
		return bgLayout.getWidth();
	}

	/**
	 * 设置操作监听
	 */
	public void setReadListener(BookReaderCallback actionListener) {
		// Replaces the callback taken from the context; the reader info fetched at construction is
		// kept.
		this.actionListener = actionListener;
	}
}
