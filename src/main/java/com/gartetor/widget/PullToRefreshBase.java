package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A layout that puts a pull header above a scrollable view (the refreshable view, made by the
 * subclass) and refreshes when the view, scrolled to its top, is pulled down: releasing the
 * header once it is fully shown calls the OnRefreshListener and keeps the header showing until
 * onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** The directions a view may be pulled from. */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY
	}

	/** The direction the refreshable view scrolls. */
	public enum Orientation {
		VERTICAL, HORIZONTAL
	}

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshBase refreshView);
	}

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	/** The header moves by half of the finger's travel. */
	private static final float PULL_RATIO = 2f;

	protected final T refreshableView;
	private final PullToRefreshHeaderTwo header;
	private final int headerHeight;
	private final int touchSlop;
	private int state = STATE_DONE;
	private boolean dragging;
	private float downY;
	private OnRefreshListener onRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new PullToRefreshHeaderTwo(context, 1, "松开刷新", "下拉刷新", "正在刷新…");
		headerHeight = header.getHeadContentHeight();
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setHeaderPadding(-headerHeight);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its top, so that a pull down may start. */
	protected abstract boolean isReadyForPull();

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/** Hides the header again after a refresh. */
	public void onRefreshComplete() {
		state = STATE_DONE;
		header.showPullState();
		setHeaderPadding(-headerHeight);
	}

	/** Pads the header's content: the header, a FrameLayout, takes no negative padding of its own. */
	private void setHeaderPadding(int top) {
		View content = header.getChildAt(0);
		content.setPadding(content.getPaddingLeft(), top, content.getPaddingRight(), content.getPaddingBottom());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (state == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (ev.getY() - downY > touchSlop && isReadyForPull()) {
					dragging = true;
				}
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (state == STATE_REFRESHING || !dragging) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int pull = Math.max(0, (int) ((event.getY() - downY) / PULL_RATIO));
				int newState = pull >= headerHeight ? STATE_RELEASE : STATE_PULL;
				if (newState == STATE_RELEASE && state != STATE_RELEASE) {
					header.showReleaseState();
				} else if (newState == STATE_PULL && state == STATE_RELEASE) {
					header.resetToPullState();
				} else if (state == STATE_DONE) {
					header.showPullState();
				}
				state = newState;
				setHeaderPadding(pull - headerHeight);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				if (state == STATE_RELEASE) {
					state = STATE_REFRESHING;
					setHeaderPadding(0);
					header.showRefreshingState();
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh(this);
					}
				} else {
					state = STATE_DONE;
					setHeaderPadding(-headerHeight);
				}
				return true;
		}
		return true;
	}
}
