package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * A PullToRefreshListView that also loads the next page: once a next-page listener is set (or
 * setupLoadMore is called) a LoadMoreFooter sits below the last row, and reaching it (or tapping
 * it) asks the next-page listener for more while the list has more data. The caller ends each load with onLoadComplete /
 * onLoadMoreComplete, or with setHasMoreData, which says whether another page exists.
 */
public class PullToRefreshAndLoadListView extends PullToRefreshListView {

	public interface LoadNextPageListener {
		void onLoadNextPage();
	}

	public interface OnLoadNextPageListener {
		void onLoadNextPage();
	}

	private LoadMoreFooter footer;
	private boolean loadEnabled = true;
	private boolean hasMoreData;
	private boolean loading;
	private LoadNextPageListener loadNextPageListener;
	private OnLoadNextPageListener onLoadNextPageListener;
	private OnScrollListener onScrollListener;

	public PullToRefreshAndLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(scrollListener);
	}

	private final OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (onScrollListener != null) {
				onScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (onScrollListener != null) {
				onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			// the end of a list with rows; an empty list loads on from its footer's tap only
			if (footer != null && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
					&& firstVisibleItem + visibleItemCount >= totalItemCount) {
				loadNextPage();
			}
		}
	};

	/** The list keeps its own scroll listener to find the end; l is told of every scroll too. */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		this.onScrollListener = l;
	}

	/**
	 * Adds the hidden pull header only; a screen that pages with a footer of its own calls this
	 * and sets no next-page listener.
	 */
	public void initialize() {
		setupPullToRefresh();
	}

	/** Adds the load-more footer. */
	public void setupLoadMore() {
		if (footer != null) {
			return;
		}
		footer = new LoadMoreFooter(getContext());
		footer.setOnLoadMoreListener(new LoadMoreFooter.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				fireLoadNextPage();
			}
		});
		addFooterView(footer, null, false);
		updateFooter();
	}

	public void initFooter() {
		setupLoadMore();
	}

	public void setLoadNextPageListener(LoadNextPageListener listener) {
		this.loadNextPageListener = listener;
		setupLoadMore();
	}

	public void setLoadNextPageListener(OnLoadNextPageListener listener) {
		this.onLoadNextPageListener = listener;
		setupLoadMore();
	}

	/** Whether another page can be loaded; without one the footer is hidden. Ends a page load too. */
	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
		loading = false;
		updateFooter();
	}

	/** Turns loading of further pages on or off. */
	public void setLoadMoreEnabled(boolean enabled) {
		this.loadEnabled = enabled;
		updateFooter();
	}

	public void setLoadEnabled(boolean enabled) {
		setLoadMoreEnabled(enabled);
	}

	public void setLoadEnable(boolean enabled) {
		setLoadMoreEnabled(enabled);
	}

	public void setLoadNextPageEnabled(boolean enabled) {
		setLoadMoreEnabled(enabled);
	}

	public void enableLoadNextPage() {
		setLoadMoreEnabled(true);
	}

	public void setFooterVisible(boolean visible) {
		if (footer != null) {
			footer.setVisibility(visible ? VISIBLE : GONE);
		}
	}

	/** Ends a page load. */
	public void onLoadComplete() {
		loading = false;
		updateFooter();
	}

	/**
	 * Ends a page load that succeeded or failed. After a failure the footer offers the load again
	 * (tap to retry), with message as its text when there is one.
	 */
	public void onLoadComplete(boolean success, String message) {
		loading = false;
		updateFooter();
		if (!success && footer != null && loadEnabled && hasMoreData) {
			if (message != null) {
				footer.showIdle(message);
			} else {
				footer.showIdle();
			}
		}
	}

	public void onLoadMoreComplete(boolean success) {
		onLoadComplete(success, null);
	}

	public void onLoadMoreComplete(boolean success, String message) {
		onLoadComplete(success, message);
	}

	public void finishLoading() {
		onLoadComplete();
	}

	private void updateFooter() {
		if (footer != null) {
			footer.setLoadEnable(loadEnabled && hasMoreData);
		}
	}

	private void loadNextPage() {
		if (footer != null && !loading && loadEnabled && hasMoreData && !isRefreshing()) {
			footer.loadMore();
		}
	}

	private void fireLoadNextPage() {
		loading = true;
		if (loadNextPageListener != null) {
			loadNextPageListener.onLoadNextPage();
		}
		if (onLoadNextPageListener != null) {
			onLoadNextPageListener.onLoadNextPage();
		}
	}
}
