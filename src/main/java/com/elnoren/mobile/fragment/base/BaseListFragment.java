/*
 * Base for a paged grid with pull-to-refresh and load-more on scroll. The subclass's loadData
 * fetches page pageIndex and reports through TaskCallback. onPreExecute opens a pending batch, and
 * onUpdateProgress collects each item and binds it on the UI thread. onPostExecute takes paging
 * from PageInfo2 and appends the batch to items, replacing them on a refresh. For a first-page
 * load it then posts a message that removes the load-state child or shows retry. onRetry,
 * onRefresh and onPullRefresh all restart from page 1; scrolling to the end loads the next page
 * while hasMore holds.
 */
package com.elnoren.mobile.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.LoadStateFragment;
import com.elnoren.mobile.fragment.LoadStateView;
import com.elnoren.video.document.PageInfo2;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.ToastUtils;
import com.gartetor.widget.PullRefreshLayout;
import com.gartetor.widget.PullToRefreshBase;
import com.gartetor.widget.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseListFragment<T> extends Fragment 
		implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, 
			TextView.OnEditorActionListener, LoadStateFragment.OnRetryListener,
			TaskCallback, PullRefreshLayout.OnPullRefreshListener, PullToRefreshBase.OnRefreshListener  {
	public static final int PAGE_SIZE = 15;
	
	/**
	 * Handler message for a first-page load that returned no result.
	 */
	private final int firstPage = 1;
	/**
	 * Handler message for a first-page load that succeeded.
	 */
	private final int loadMoreWhat = 2;
	
	protected GridView gridView = null;
	private Activity activity = null;
	// 当前请求内容的起始页
	public int pageIndex = 1;
	public int totalPages = 0;
	/**
	 * True while the last PageInfo2 reported more total pages than the current page.
	 */
	private boolean hasMore = false;
	
	private boolean loading = false;
	private boolean firstLoad = true;
	/**
	 * Set by the refresh entry points and cleared in onPostExecute, after the refresh widget is
	 * told it is done.
	 */
	private AtomicBoolean refreshing = new AtomicBoolean(false);
	// 加载更多的视图
	private View loadMoreView = null;
	private boolean loadingMore = false;
	private PullToRefreshGridView refreshView = null;
	
	// 从接口接收返回的数据项
	private ArrayList<T> pendingItems;
	// 最终显示在列表上的数据项
	protected ArrayList<T> items = new ArrayList<T>();
	private LoadStateView loadStateView;
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Removes the load-state child and re-arms firstLoad, so the next first-page
			// initLoadState gets one again through newInstanceAndCommit.
			case loadMoreWhat:
				loadStateView.removeFrom(getChildFragmentManager());
				firstLoad = true;
				break;
				
			// Failure text gains a no-network line when the device is offline.
			case firstPage:
				if (NetworkUtils2.isNetworkAvailable(activity)) {
					loadStateView.showRetry(getString(R.string.retry_load), 0);
				} else {
					loadStateView.showRetry(getString(R.string.message_no_network) + "\n" + getString(R.string.retry_load), 0);
				}
				break;
			}
		}
		
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		loadMoreView = view.findViewById(R.id.rlWaitMore);
		refreshView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
		gridView = (GridView) view.findViewById(R.id.gridview);
		gridView.setOnItemClickListener(this);
		refreshView.setOnScrollListener(this);
		refreshView.setOnRefreshListener(this);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initLoadState();
		if (NetworkUtils2.isNetworkAvailable(activity)) {
			loadData();
		} else {
			// showRetry touches the load-state fragment's views, which only exist once its
			// just-committed transaction runs, so the call is deferred with post.
			getView().post(new Runnable() {
				
				@Override
				public void run() {
					loadStateView.showRetry(getString(R.string.message_no_network) + "\n" + getString(R.string.retry_load), 0);
				}
			});
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_NEXT
				|| (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			
			return true;
			
		}
		return true;
	}
	
	private void loadNextPage() {
		// Skipped while a load is running, when the last page is reached or when offline. The
		// increment comes before loadData so the subclass requests the next page, and
		// onPostExecute undoes it if that load fails.
		if (!loading && hasMore && NetworkUtils2.isNetworkAvailable(activity)) {
			pageIndex++;
			loadData();
		}
	}
	
	/**
	 * 初始化加载状态视图
	 */
	private void initLoadState() {
		// newInstanceAndCommit reuses a load-state fragment still attached under its tag, or adds
		// a new one.
		if (firstLoad) {
			loadStateView = (LoadStateView) LoadStateFragment.newInstanceAndCommit(this, 
					getChildFragmentManager(), R.id.loadStateContainer);
			firstLoad = false;
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires once scrolling stops with the last item visible. loadingMore makes onPreExecute
		// show the footer.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			loadingMore = true;
			loadNextPage();
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onRetry() {
		totalPages = 0;
		pageIndex = 1;
		loadingMore = false;
		refreshing.set(false);
		loadData();
	}
	
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		loadingMore = false;
		totalPages = 0;
		refreshing.set(true);
		pageIndex = 1;
		loadData();
	}
	
	@Override
	public void onPreExecute() {
		pendingItems = new ArrayList<T>();
		loading = true;
		if (loadingMore) {
			loadMoreView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onPostExecute(Object result) {
		// Example: receiving page 2 of 5 leaves pageIndex 2, totalPages 5 and hasMore true; page 5
		// of 5 sets hasMore false.
		loading = false;
		if (loadingMore) {
			loadMoreView.setVisibility(View.GONE);
			loadingMore = false;
		}
		if (result != null) {
			PageInfo2 pageInfo = (PageInfo2) result;
			pageIndex = pageInfo.getCurrentPage();
			totalPages = pageInfo.getTotalPage();
			hasMore = totalPages > pageIndex;
		}
		if (pendingItems != null && pendingItems.size() > 0) {
			if (refreshing.get()) {
				items.clear();
			}
			items.addAll(pendingItems);
			refreshItems();
		} else if (pendingItems != null && pendingItems.size() == 0 && refreshing.get()) {
			ToastUtils.show(activity, getString(R.string.message_no_network));
		}
		pendingItems = null;
		boolean hasResult = result != null;
		// The first-page state message is sent only for page 1 outside a refresh; a missing result
		// selects the retry message.
		if (pageIndex == 1 && !loadingMore && !refreshing.get()) {
			initLoadState();
			int what = hasResult ? loadMoreWhat : firstPage;
			handler.obtainMessage(what).sendToTarget();
		}
		// Example: page 3 returning null drops pageIndex back to 2.
		if (!hasResult && pageIndex > 1) {
			// A page that failed to load is asked for again on the next scroll.
			pageIndex--;
		}
		if (refreshing.get()) {
			refreshView.onRefreshComplete();
			refreshing.set(false);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onUpdateProgress(final Object result) {
		// Items arriving with no open batch, or null items, are dropped. The batch is filled on
		// the calling thread, while binding runs on the UI thread.
		if (result != null && pendingItems != null) {
			pendingItems.add((T) result);
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					bindItem((T) result);
				}
			});
		}
	}
	
	@Override
	public void onPullRefresh() {
		loadingMore = false;
		totalPages = 0;
		refreshing.set(true);
		pageIndex = 1;
		loadData();
	}

	protected abstract int getLayoutId();
	
	protected abstract void bindItem(T t);

	protected abstract void loadData();
	
	protected abstract void refreshItems();
	
}
