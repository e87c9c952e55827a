package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that refreshes when it is pulled down from its top: once an OnRefreshListener is set
 * (or setupPullToRefresh is called) a header sits hidden above the first row; pulling shows it,
 * and releasing it once it is fully shown calls the OnRefreshListener and keeps it showing until
 * onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	/** The header moves by a third of the finger's travel. */
	private static final int PULL_RATIO = 3;

	private PullToRefreshHeaderOne header;
	private int headerHeight;
	private int state = STATE_DONE;
	private boolean tracking;
	private float startY;
	private OnRefreshListener onRefreshListener;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Adds the hidden pull header. */
	public void setupPullToRefresh() {
		if (header != null) {
			return;
		}
		header = new PullToRefreshHeaderOne(getContext(), 1, "松开刷新", "下拉刷新", "正在刷新…");
		headerHeight = header.getHeadContentHeight();
		setHeaderPadding(-headerHeight);
		addHeaderView(header, null, false);
	}

	public void initRefresh() {
		setupPullToRefresh();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
		setupPullToRefresh();
	}

	public boolean isRefreshing() {
		return state == STATE_REFRESHING;
	}

	/** Hides the header again after a refresh. */
	public void onRefreshComplete() {
		state = STATE_DONE;
		if (header != null) {
			header.showPullState();
			setHeaderPadding(-headerHeight);
		}
	}

	/** Pads the header's content: the header, a FrameLayout, takes no negative padding of its own. */
	private void setHeaderPadding(int top) {
		View content = header.getChildAt(0);
		content.setPadding(content.getPaddingLeft(), top, content.getPaddingRight(), content.getPaddingBottom());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (header == null || state == STATE_REFRESHING) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				tracking = getFirstVisiblePosition() == 0;
				startY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!tracking && getFirstVisiblePosition() == 0) {
					tracking = true;
					startY = event.getY();
				}
				if (tracking) {
					int pull = (int) ((event.getY() - startY) / PULL_RATIO);
					if (pull > 0) {
						int newState = pull >= headerHeight ? STATE_RELEASE : STATE_PULL;
						if (state == STATE_DONE) {
							MotionEvent cancel = MotionEvent.obtain(event);
							cancel.setAction(MotionEvent.ACTION_CANCEL);
							super.onTouchEvent(cancel);
							cancel.recycle();
						}
						if (newState == STATE_RELEASE && state != STATE_RELEASE) {
							header.showReleaseState();
						} else if (newState == STATE_PULL && state == STATE_RELEASE) {
							header.resetToPullState();
						} else if (state == STATE_DONE) {
							header.showPullState();
						}
						state = newState;
						setHeaderPadding(pull - headerHeight);
						setSelection(0);
						return true;
					} else if (state != STATE_DONE) {
						state = STATE_DONE;
						setHeaderPadding(-headerHeight);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				tracking = false;
				if (state == STATE_RELEASE) {
					state = STATE_REFRESHING;
					setHeaderPadding(0);
					header.showRefreshingState();
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh();
					}
				} else if (state == STATE_PULL) {
					state = STATE_DONE;
					setHeaderPadding(-headerHeight);
				}
				break;
		}
		return super.onTouchEvent(event);
	}
}
