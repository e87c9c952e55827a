package com.elnoren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.elnoren.core.ResourceUtil;
import com.elnoren.reader.bookreader.BookReader;
import com.elnoren.reader.bookreader.BookReaderCallback;

import java.lang.reflect.Field;

/**
 * Base of the reader's bars. After inflation every public View field of the subclass is bound to
 * the child view whose id has the field's name. The context is the reader screen
 * (BookReaderCallback), which gives the book state; show() refreshes the bar from it.
 */
public abstract class BaseReaderLayout extends RelativeLayout {
	protected Context mContext;
	protected BookReaderCallback mActionListener;
	protected BookReader mBookReaderInfo;

	public BaseReaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public BaseReaderLayout(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (Field field : getClass().getFields()) {
			if (!View.class.isAssignableFrom(field.getType())) {
				continue;
			}
			int id = ResourceUtil.getResourceId(mContext, "id", field.getName());
			if (id == 0) {
				continue;
			}
			try {
				field.set(this, findViewById(id));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		if (mContext instanceof BookReaderCallback) {
			mActionListener = (BookReaderCallback) mContext;
		}
	}

	/** Reads the book state again; called each time the bar is shown. */
	protected void initData() {
		mBookReaderInfo = mActionListener.getBookReaderInfo();
	}

	/** Restyles the bar for the current read mode (day or night). */
	public void changeReadMode() {
	}

	public void show() {
		initData();
	}

	public void hidden() {
	}

	/**
	 * Slides the bar in (show) or out; direction -1 slides it from/to the top, 1 from/to the
	 * bottom.
	 */
	protected void showView(final View view, final boolean show, int direction) {
		float from = show ? direction : 0;
		float to = show ? 0 : direction;
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, from,
				Animation.RELATIVE_TO_SELF, to);
		animation.setDuration(200);
		view.setVisibility(show ? View.VISIBLE : View.GONE);
		view.startAnimation(animation);
	}
}
