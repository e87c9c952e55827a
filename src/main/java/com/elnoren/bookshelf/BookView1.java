/*
 * List-style BookView that looks up its author text and info container by resource name after
 * inflation, shows the cover or else the default cover with the author, hosts the download
 * progress layout inside the info container and alternates row backgrounds.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.ViewUtils;
import com.elnoren.document.Book;

public class BookView1 extends BookView {

	/**
	 * Kept for the by-name resource lookups, which need a context.
	 */
	private Context context2;
	
	private TextView authorView;
	private ViewGroup infoContainer;
	
	public BookView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		context2 = context;
	}
	
	public BookView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		context2 = context;
	}

	public BookView1(Context context) {
		super(context);
		context2 = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		authorView = (TextView) ViewUtils.findView(this, ResourceUtil.getResourceId(context2, "id", "author"));
		infoContainer = (ViewGroup) ViewUtils.findView(this, ResourceUtil.getResourceId(context2, "id", "info"));
	}
	
	@Override
	public void showBook(Book book, Bitmap cover, Bitmap defaultCover) {
		Log.i(TAG, "change out info in book view 1");
		// A null cover falls back to the default cover passed in by the adapter.
		if (cover != null) {
			coverView.setImageBitmap(cover);
		} else {
			coverView.setImageBitmap(defaultCover);
		}
		
		this.authorView.setText(book.author);
	}
	
	
	@Override
	protected int getProcessLayoutId() {
		return ResourceUtil.getResourceId(context2, "layout", "book_dl_process1");
	}

	@Override
	protected ViewGroup getProcessContainer() {
		return infoContainer;
	}
	
	@Override
	public void onScrollProgress(int position) {
		super.onScrollProgress(position);
		// Even positions get list_bg1 and odd ones list_bg0: position 3 gives 3 & 1 = 1, so
		// list_bg0.
		if((position &0x00000001) == 0) {
			this.setBackgroundResource(ResourceUtil.getResourceId(context2, "drawable", "list_bg1"));
		} else {
			this.setBackgroundResource(ResourceUtil.getResourceId(context2, "drawable", "list_bg0"));
		}
	}
	
	@Override
	public void resetLoading() {
		super.resetLoading();
	}
}
