/*
 * Base class for a paged list screen. Subclasses supply the layout, the adapter, the item class
 * and a URL for each page number. This class fetches pages through one reusable loader and appends
 * them to dataList. onCreateView inflates the layout and finds the shared views. onActivityCreated
 * wires up pull-to-refresh, load-next-page and the back button, then starts the first load. Each
 * load works out the next page from the number of items already held. When a load finishes, the
 * result either extends the list or shows the no-data tip; a failure shows a toast, plus a reload
 * button if the list is empty.
 */
package com.elnoren.mobile.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.core.util.ViewUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.widget.TitleBarView;
import com.elnoren.mobile.contacts.widget.NoDataTipView;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.gartetor.loader.DataListLoader;
import com.gartetor.to.TDataList;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDataListFragment<T> extends BaseFragment {
    /**
     * Items requested per page; also the divisor that turns the held item count into the next page
     * number.
     */
    protected static final int PAGE_SIZE = 20;
    /**
     * Every load uses this one loader id, and the old loader is destroyed first, so at most one
     * list request from this fragment is alive at a time.
     */
    protected static final int LOADER_ID = 88;
    /**
     * Everything loaded so far, in arrival order; its size sets the next page number, and when it
     * is empty a result is treated as the first page.
     */
    protected List<T> dataList = new ArrayList<T>();
    protected TitleBarView titleBar;
    protected SwipeListView listView;
    protected View loadingView;
    protected View reloadView;
    protected NoDataTipView noDataTipView;
    protected BaseAdapter adapter;
    /**
     * Total reported by the server; it is read only when a result arrives while dataList is empty,
     * then compared with dataList.size() to decide whether more pages exist.
     */
    protected int totalCount;
    protected FragmentActivity activity;
    protected View searchBarView;
    protected LoaderManager loaderManager;
    protected Handler handler = new Handler();
    /**
     * The search screen that shows this list as its results; null when the list stands on its own
     * (then the search bar is a list header and the title bar stays).
     */
    protected Activity searchHost;

    /**
     * The layout from getLayoutId must contain all five of these ids, because the setup in
     * onActivityCreated and loadData uses every one of these fields.
     */
    protected void initViews(View view) {
        titleBar = (TitleBarView) ViewUtils.findView(view, R.id.viewTitleBar);
        listView = (SwipeListView) ViewUtils.findView(view, R.id.listView);
        loadingView = ViewUtils.findView(view, R.id.viewLoading);
        reloadView = ViewUtils.findView(view, R.id.viewReload);
        noDataTipView = (NoDataTipView) ViewUtils.findView(view, R.id.vg_no_list_tip);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Taken from getActivity rather than from the parameter; loadData needs both this and the
        // loader manager.
        this.activity = getActivity();
        loaderManager = getLoaderManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the fragment returns, this closes any row left swiped open and redraws the rows
        // from the current data.
        if (listView != null) {
            listView.closeOpenedItems();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned root itself.
        View root = inflater.inflate(getLayoutId(), null);
        initViews(root);
        return root;
    }

    /**
     * Needs activity from onAttach and the views from initViews. Inside a search host the title
     * bar is hidden and the inflated bar is not added to the list; standalone, the bar becomes a
     * list header.
     */
    protected void addSearchHeader() {
        searchBarView = LayoutInflater.from(activity).inflate(R.layout.search_bar_normal, null);
        if (searchHost != null) {
            titleBar.setVisibility(View.GONE);
        } else {
            listView.addHeaderView(searchBarView);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        noDataTipView.hideArrow();
        noDataTipView.setTipText("没有数据");
        listView.setupLoadMore();
        // The adapter must exist before loadData, which reads its count; it is only attached to
        // the list once the first page arrives.
        adapter = createAdapter();
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                // Scrolling to the end asks for the page after the items already held.
                loadData();
            }
        });
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down clears the held items and reloads from page 1.
                refresh();
            }
        });
        titleBar.leftButton.setVisibility(View.VISIBLE);
        titleBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loadData();
    }

    protected void refresh() {
        // A new, empty list makes the next finished load take the first-page path: it rereads the
        // total and attaches a new adapter.
        dataList = new ArrayList<T>();
        loadData();
    }

    protected void loadData() {
        // The full-screen loading view shows only while nothing is listed; later pages load
        // without it.
        if (adapter.getCount() == 0) {
            reloadView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
        // initLoader reuses an existing loader with the same id and ignores new args, so the old
        // loader is destroyed first to make the new URL take effect.
        loaderManager.destroyLoader(LOADER_ID);

        // Next page number from the items held: 0 items give page 1, and 40 items give page 3.
        int pageNum = dataList.size() / PAGE_SIZE + 1;
        if (dataList.size() % PAGE_SIZE > 0) {
            pageNum++;
        }
        // The subclass builds the request URL, which is passed to the loader under the key url.
        String url = buildUrl(pageNum, PAGE_SIZE);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_ID, args, new LoaderManager.LoaderCallbacks<TDataList<T>>() {

            @Override
            public Loader<TDataList<T>> onCreateLoader(int id, Bundle args) {
                // Built from the arguments of the initLoader call that triggered it, so each load
                // carries its own URL.
                return new DataListLoader<T>(activity, args, getDataClass(), false);
            }

            @Override
            public void onLoadFinished(Loader<TDataList<T>> loader, TDataList<T> result) {
                // Destroyed as soon as the result arrives, so a retained loader does not deliver
                // the same result again later, for example when the fragment is re-created.
                loaderManager.destroyLoader(LOADER_ID);
                loadingView.setVisibility(View.GONE);
                noDataTipView.setVisibility(View.GONE);
                listView.onRefreshComplete();
                // A result code of 1 takes the success branch; any other code is handled as a
                // failure below.
                if (result.getResult() == 1) {
                    reloadView.setVisibility(View.GONE);
                    // An empty list here means page 1 or a refresh: the total is taken from this
                    // result, and a fresh adapter is attached before the items are added.
                    if (dataList.isEmpty()) {
                        totalCount = result.getData().getAllCount();
                        adapter = createAdapter();
                        listView.setAdapter(adapter);
                    }
                    appendData(result.getData().getList());
                    // Still empty after appending means the server returned no new items, so the
                    // tip is shown and load-more is switched off.
                    if (dataList.isEmpty()) {
                        onEmptyTip(result.getMsg());
                        noDataTipView.setVisibility(View.VISIBLE);
                        ToastUtils.showText(getActivity(), "抱歉，没有找到相应结果");
                        listView.setHasMoreData(false);
                        listView.setLoadMoreEnabled(false);
                    } else {
                        adapter.notifyDataSetChanged();
                        // For example, with totalCount 45, there are more pages after 20 and after
                        // 40 items, and none at 45.
                        if (dataList.size() >= totalCount) {
                            listView.setHasMoreData(false);
                        } else {
                            listView.setHasMoreData(true);
                        }
                        // Subclasses that return false from shouldAutoLoadNext get false here; the
                        // true case is posted through handler 10 ms later instead of being called
                        // at once.
                        if (shouldAutoLoadNext()) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.onLoadMoreComplete(true, null);
                                }
                            }, 10);
                        } else {
                            listView.onLoadMoreComplete(false, null);
                        }
                    }
                    // Runs after every successful result, empty or not, but never after a failure.
                    onLoadComplete();
                } else {
                    // The reload button only shows when nothing is on screen; with data already
                    // shown, a failed page shows a toast and the next scroll to the end loads it again.
                    listView.onLoadMoreComplete(false, null);
                    if (dataList.isEmpty()) {
                        reloadView.setVisibility(View.VISIBLE);
                        reloadView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadData();
                            }
                        });
                    }
                    // An empty error message falls back to a generic failure text.
                    String error = result.getErrorMsg();
                    if (StringUtils3.isEmpty(error)) {
                        error = "加载失败";
                    }
                    ToastUtils.showText(activity, error);
                }

            }

            @Override
            public void onLoaderReset(Loader<TDataList<T>> loader) {

            }

        });
    }

    /**
     * Hook that receives the message of a successful result that added no items; it runs before
     * the no-data tip is shown.
     */
    protected void onEmptyTip(String msg) {

    }

    /**
     * Drops items already held, judged by equals, and appends the rest. It removes them from the
     * passed list itself, walking backward so that each removal leaves the unvisited lower indices
     * in place. Duplicates within the new page are kept, because each item is checked only against
     * dataList. A null list changes nothing.
     */
    protected void appendData(List<T> list) {
        if (list == null)
            return;
        // skip items that are already in the list
        for (int i = list.size() - 1; i >= 0; i--) {
            T t = list.get(i);
            if (dataList.contains(t)) {
                list.remove(i);
            }
        }
        dataList.addAll(list);
    }

    protected void onLoadComplete() {

    }

    /**
     * Must return the request for the given 1-based page of pageSize items.
     */
    protected abstract String buildUrl(int pageNum, int pageSize);

    protected int getLayoutId() {
        return R.layout.fragment_data_list_loader;
    }

    @Override
    public boolean onBackPressed() {
        // Finishes the whole host activity instead of popping this fragment, and reports the press
        // as handled.
        activity.finish();
        return true;
    }

    /**
     * Default true; see the delayed completion in onLoadFinished.
     */
    protected boolean shouldAutoLoadNext() {
        return true;
    }

    /**
     * Called once in onActivityCreated and again whenever a result arrives while the list is
     * empty.
     */
    protected abstract BaseAdapter createAdapter();

    /**
     * Item class handed to each DataListLoader.
     */
    protected abstract Class<T> getDataClass();

    /**
     * Called by the search host when its keyword changes: the list loads again from page 1.
     */
    public void onKeywordChanged(String keyword) {
        refresh();
    }
}
