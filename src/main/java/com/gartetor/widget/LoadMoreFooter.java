/*
 * A tappable list footer that moves between idle, loading and end states; it shows a hint text,
 * and the progress bar only while loading. A tap, or a direct loadMore call, moves idle to loading
 * and notifies the listener. The owner must then call showIdle or showLoadMoreHint to allow
 * another load, or showEnd to stop. setLoadEnable gates everything: disabling also hides the
 * footer and marks it ended. The three hint texts are static, so every footer shares them and each
 * new footer overwrites them.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.core.R;

public class LoadMoreFooter extends RelativeLayout {
	public static final int STATE_IDLE = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_END = 2;

	/**
	 * These are static, so all footers share them. init replaces them on each construction and
	 * takes the end text from the list_end resource.
	 */
	private static String idleText = "加载更多";
	private static String loadingText = "正在努力加载";
	private static String endText = "没有更多了";

	private Context context;
	private View footerView;
	private ProgressBar progressBar;
	private TextView hintView;

	private boolean loadEnable;

	private int status;
	private OnLoadMoreListener loadMoreListener;

	public LoadMoreFooter(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public LoadMoreFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreFooter(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		setTexts("加载更多", "正在努力加载", getResources().getString(R.string.list_end));
		footerView = LayoutInflater.from(context).inflate(R.layout.common_list_footer, this, true);
		bindViews(footerView);
	}
	private void setTexts(String idle, String loading, String end) {
		idleText = idle;
		loadingText = loading;
		endText = end;
	}

	private void bindViews(View footer) {
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		progressBar = (ProgressBar) footer.findViewById(R.id.pb_loading);
		hintView = (TextView) footer.findViewById(R.id.tv_hint);
		showIdle();
	}

	public void setLoadEnable(boolean enable) {
		loadEnable = enable;
		if (enable) {
			showIdle();
			showFooter();
		} else {
			showEnd();
			hideFooter();
		}
	}

	public void loadMore() {
		// Blocks repeat requests: a second tap while loading, or any tap after the end, does
		// nothing until showIdle resets the status.
		if (!loadEnable || status == STATE_LOADING || status == STATE_END) {
			return;
		}

		status = STATE_LOADING;
		updateHint(loadingText);
		if (loadMoreListener != null) {
			loadMoreListener.onLoadMore();
		}
	}

	public void showIdle() {
		showIdle(idleText);
	}

	public void showIdle(String idle) {
		status = STATE_IDLE;
		updateHint(idle);
	}

	/** Shows the "load more" hint again, so that the footer can be tapped to load. */
	public void showLoadMoreHint() {
		showIdle();
	}

	public void showEnd() {
		showEnd(endText);
	}

	public void showEnd(String gameOver) {
		status = STATE_END;
		updateHint(gameOver);
	}

	/**
	 * The progress bar's visibility follows status, so status must be set before this call, as
	 * showIdle, showEnd and loadMore do.
	 */
	private void updateHint(String text) {
		hintView.setText(text);
		if (status == STATE_LOADING) {
			progressBar.setVisibility(VISIBLE);
		} else {
			progressBar.setVisibility(GONE);
		}
	}

	private void hideFooter() {
		footerView.setVisibility(GONE);
	}

	private void showFooter() {
		footerView.setVisibility(VISIBLE);
	}

	public int getStatus() {
		return status;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener l) {
		loadMoreListener = l;
	}

	public static interface OnLoadMoreListener {
		public void onLoadMore();
	}
}
