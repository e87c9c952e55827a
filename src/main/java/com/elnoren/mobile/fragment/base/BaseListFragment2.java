/*
 * Shows a list that loads its items page by page through the subclass's loadData, with
 * pull-to-refresh and a further page fetched when the user scrolls to the bottom. The fragment is
 * the TaskCallback of each load. onPreExecute opens a pending buffer, onUpdateProgress adds each
 * arriving item to it and hands the item to showItem, and onPostExecute merges the buffer into
 * dataList, reads paging from the PageInfo2 result and then hides the load-state child fragment or
 * offers a retry. The callbacks share pageNo, hasMore, loading, loadingMore and refreshing, and
 * these decide which page is requested next. The rows and the paging state are carried across
 * recreation in the saved-instance Bundle.
 */
package com.elnoren.mobile.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.LoadStateFragment;
import com.elnoren.mobile.fragment.LoadStateView;
import com.elnoren.video.document.PageInfo2;
import com.gartetor.util.Logger2;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.ToastUtils;
import com.gartetor.task.TaskCallback;
import com.gartetor.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseListFragment2<T extends Parcelable> extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, LoadStateFragment.OnRetryListener, TaskCallback, PullToRefreshListView.OnRefreshListener {
	private static final String TAG = "c";

    protected PullToRefreshListView listView = null;
    protected BaseAdapter adapter;
    
    private Activity activity = null;

    /**
     * One-based page number. It is advanced before a load-more request and stepped back when that
     * page fails, so while a load runs it names the page being fetched.
     */
    public int pageNo = 1;
    /**
     * Page count from the last PageInfo2 result; onRefresh and onRetry reset it to 0.
     */
    public int totalPage = 0;
    /**
     * True only when the last result reported more pages than pageNo; loadMoreIfNeeded reads it to
     * decide whether to request the next page.
     */
    private boolean hasMore = false;
    /**
     * Set in onPreExecute and cleared at the start of onPostExecute; while it is true, bottom
     * scrolls start no new request.
     */
    private boolean loading = false;

    /**
     * True whenever no load-state child fragment is committed, so that initLoadState adds one;
     * hiding the load state sets it back to true.
     */
    private boolean needInitState = true;

    /**
     * Set by onRefresh. onPostExecute uses it to clear the old rows before appending the new page
     * and to end the pull-to-refresh animation.
     */
    private AtomicBoolean refreshing = new AtomicBoolean(false);
    /**
     * True from a bottom scroll until hideFooter runs; it marks the current load as a next-page
     * load.
     */
    private boolean loadingMore = false;
    private LoadStateView loadStateHelper;

    public final static int PAGE_SIZE = 20;

    protected ArrayList<T> dataList = new ArrayList<T>();
    /**
     * Items received during the current load; null outside a load.
     */
    private ArrayList<T> pendingData;
    private View footerView;

    private final int MSG_SHOW_RETRY = 1;
    private final int MSG_HIDE_LOAD_STATE = 2;

    /**
     * Load-state changes are sent as messages instead of being made inside onPostExecute, so they
     * run later on the handler's thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isAdded()) { // the screen was left before the message came
                return;
            }
            switch (msg.what) {
                case MSG_HIDE_LOAD_STATE:
                    // Sets needInitState so that a later initLoadState call commits a fresh
                    // load-state fragment.
                    loadStateHelper.removeFrom(getChildFragmentManager());
                    needInitState = true;
                    break;
                case MSG_SHOW_RETRY:
                    if (NetworkUtils2.isNetworkAvailable(activity)) {//有网络
                        String msgNoNetwork;
                        // The message object is the subclass's getEmptyMessage text and is set
                        // only when the page came back empty; a null object falls back to the
                        // generic retry text.
                        if (msg.obj != null) {
                            msgNoNetwork = (String) msg.obj;
                        } else {
                            msgNoNetwork = getString(R.string.retry_load);
                        }
                        loadStateHelper.showRetry(msgNoNetwork, 0);
                    } else {
                        loadStateHelper.showRetry(getString(R.string.message_no_network)
                                + "\n"
                                + getString(R.string.retry_load), 0);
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
        // The subclass layout must contain pull_refresh_list, and also loadStateContainer for the
        // load-state fragment.
        View view = inflater.inflate(getLayoutId(), container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        // Inflated with the list as parent only for layout parameters; it is attached later, by
        // showFooter.
        footerView = inflater.inflate(R.layout.listview_footer_more, listView, false);
        footerView.setVisibility(View.GONE);
        listView.initRefresh();
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        listView.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved while the list is empty, so a recreated empty fragment goes through the
        // normal first load.
        if (dataList.size() > 0) {
            Logger2.log(TAG, "onSaveInstanceState");
            outState.putParcelableArrayList("data", dataList);
            // a page still loading more is answered to this instance only, so it is asked for again
            outState.putInt("pageNo", loading && loadingMore ? pageNo - 1 : pageNo);
            outState.putInt("totalPage", totalPage);
            outState.putBoolean("hasMore", hasMore);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            ArrayList<T> savedData = savedInstanceState
                    .getParcelableArrayList("data");
            // With saved rows no request is made and no load-state fragment is added; the adapter
            // reads dataList directly.
            if (savedData != null) {
                dataList.addAll(savedData);
                pageNo = savedInstanceState.getInt("pageNo", pageNo);
                totalPage = savedInstanceState.getInt("totalPage", totalPage);
                hasMore = savedInstanceState.getBoolean("hasMore", hasMore);
                return;
            }
        }
        initLoadState();
        if (NetworkUtils2.isNetworkAvailable(activity)) {
            loadData();
        } else {
            // Runs the retry prompt later, through the list view's message queue, rather than
            // during this method.
            listView.post(new Runnable() {

                @Override
                public void run() {
                    loadStateHelper
                            .showRetry(getString(R.string.message_no_network)
                                    + "\n"
                                    + getString(R.string.retry_load), 0);
                }
            });
        }

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_NEXT ||
                (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
        }
        // Returns true for every action, so the editor treats each action as handled.
        return true;
    }

    /**
     * Does nothing while a load runs. Offline it only shows a toast and leaves pageNo unchanged.
     * With more pages it advances pageNo, for example from 2 to 3, and loads; otherwise it removes
     * the footer and clears loadingMore.
     */
    private void loadMoreIfNeeded() {
        if (!loading) {
            if (NetworkUtils2.isNetworkAvailable(activity)) {
                if (hasMore) {
                    pageNo++;
                    loadData();
                } else {
                    hideFooter();
                }
            } else {
                ToastUtils.showNoNetwork(activity);
            }
        }
    }

    private void initLoadState() {
        if (needInitState) {
            loadStateHelper = (LoadStateView) LoadStateFragment.newInstanceAndCommit(this, getChildFragmentManager(), R.id.loadStateContainer);
            needInitState = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a list holding at least PAGE_SIZE (20) rows asks for more; a list of 15 rows is
        // taken as the only page.
        boolean full = dataList.size() >= PAGE_SIZE;
        // Compares the last visible position with the adapter count less headers and footers. With
        // 1 header, 20 rows and no footer the count is 21, so the test passes once position 20,
        // the last row, is visible.
        boolean is_bottom = view.getLastVisiblePosition() >= (view.getCount() - listView.getFooterViewsCount() - listView.getHeaderViewsCount());
        if (is_bottom && full) {
            loadingMore = true;
            showFooter();
            loadMoreIfNeeded();
        }
    }

    @Override
    public void onRetry() {
        // Puts paging back to page 1 with neither refresh nor load-more set, so onPostExecute
        // handles the result as a first normal load and updates the load state.
        totalPage = 0;
        pageNo = 1;
        loadingMore = false;
        refreshing.set(false);
        loadStateHelper.showFailure(null, getPageSize());
        loadData();
    }

    /**
     * 加载数据
     */
    protected abstract void loadData();

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //do nothing
    }

    @Override
    public void onPreExecute() {
        // A new buffer for every load, so items from an earlier load are not merged again.
        pendingData = new ArrayList();
        loading = true;
        if (loadingMore) {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    protected String getEmptyMessage() {
        return null;
    }

    protected void onDataLoaded() {
    }

    private void hideFooter() {
        if (loadingMore) {
            footerView.setVisibility(View.GONE);
            listView.removeFooterView(footerView);
            loadingMore = false;
        }
    }

    protected void onEmpty() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onPostExecute(Object result) {
        // Cleared first so that a bottom scroll can start the next request.
        loading = false;
        hideFooter();
        // first page of a normal load: hide the load state on data, else offer a retry
        if (pageNo == 1 && !refreshing.get() && !loadingMore) {
            int what;
            // The load state is hidden only when a result came back and at least one item arrived;
            // a failed or empty first page shows the retry prompt.
            if (result != null && pendingData != null && pendingData.size() > 0) {
                what = MSG_HIDE_LOAD_STATE;
            } else {
                what = MSG_SHOW_RETRY;
            }
            Message msg = handler.obtainMessage();
            msg.what = what;
            if (pendingData != null && pendingData.size() == 0) {
                msg.obj = getEmptyMessage();
            }
            msg.sendToTarget();
        }

        if (result != null) {
            PageInfo2 pageInfo = (PageInfo2) result;
            totalPage = pageInfo.getTotalPage();
            // For example totalPage 3 with pageNo 2 leaves more to load, while pageNo 3 removes
            // the footer and ends paging.
            if (totalPage > pageNo) {
                hasMore = true;
            } else {
                listView.removeFooterView(footerView);
                hasMore = false;
            }
        } else if (pageNo > 1) {
            // A page that failed to load is asked for again on the next scroll.
            pageNo--;
        }

        // Counts as an error only when the device is neither connecting nor connected; then a
        // toast is shown and, during a refresh, the old rows are kept.
        boolean error = !NetworkUtils2.isConnecting(activity) && !NetworkUtils2.isNetworkAvailable(activity);
        if (error) {
            ToastUtils.showText(activity, activity.getString(R.string.message_no_network));
        } else {
            if (refreshing.get()) {
                // During a refresh the old rows are cleared only here, after the load has ended
                // with the network up, so the list stays full while the refresh runs; the onEmpty
                // hook follows.
                dataList.clear();
                adapter.notifyDataSetChanged();
                onEmpty();
            }
        }

        if (pendingData != null && pendingData.size() > 0) {
            dataList.addAll(pendingData);
            adapter.notifyDataSetChanged();
        }
        pendingData = null;

        // The refresh ends only after the new rows are in the adapter.
        if (refreshing.get()) {
            listView.onRefreshComplete();
            refreshing.set(false);
        }

        onDataLoaded();
    }

    @Override
    public void onUpdateProgress(Object progress) {
        // Each item is buffered and shown through showItem on the UI thread; items arriving when
        // pendingData is null, outside a load, are dropped.
        if (progress != null && pendingData != null) {
            final T item = (T) progress;
            pendingData.add(item);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showItem(item);
                }
            });
        }
    }

    protected abstract void showItem(T item);

    /**
     * Pull-to-refresh restarts at page 1 with refreshing set, so the current rows stay visible
     * until onPostExecute replaces them.
     */
    @Override
    public void onRefresh() {
        loadingMore = false;
        totalPage = 0;
        refreshing.set(true);
        pageNo = 1;
        loadData();
    }

    protected abstract int getLayoutId();

    private void showFooter() {
        // Adds the footer at most once, because only footerView is ever added as a footer.
        if (listView.getFooterViewsCount() < 1) {
            listView.addFooterView(footerView);
        }
    }

    protected abstract int getPageSize();

    /**
     * 列表数据适配器
     * 子类重写界面逻辑
     */
    protected abstract ItemAdapter createAdapter();

    /**
     * Count and items come from the outer dataList, so every change to dataList must be followed
     * by notifyDataSetChanged; subclasses supply the item ids and the row views.
     */
    public abstract class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }
    }
}
