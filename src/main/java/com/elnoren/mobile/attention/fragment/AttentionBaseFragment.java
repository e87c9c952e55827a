/*
 * A base list screen that inflates a shared layout holding a title bar, a pull-to-refresh list, a
 * load-more footer, and loading, reload and empty-list views, then leaves the adapter, extra view
 * setup and data loading to subclass hooks. onCreateView runs initViews, which ends by calling
 * setupViews, then setupAdapter, then loadData. Pull-to-refresh, the footer, the reload view and
 * the last-row scroll check all lead back to loadData. The refreshing flag is set here and left
 * for subclasses to read and clear.
 */
package com.elnoren.mobile.attention.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.login.LoginSession;
import com.gartetor.widget.LoadMoreFooter;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;

public class AttentionBaseFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach and stays null until then; used to finish the screen and to look up the
     * login session.
     */
    protected Activity activity;
    protected LoaderManager loaderManager;

    protected PullToRefreshAndLoadListView listView;
    protected LoadMoreFooter loadMoreView;

    protected Button leftButton;
    protected TextView titleView;
    protected View titleBarView;
    protected View loadingView;
    protected View noListTipView;
    protected View reloadView;

    /**
     * True from a pull-to-refresh until a subclass clears it, so subclasses can tell a refresh
     * from a page load.
     */
    protected boolean refreshing = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        loaderManager = getLoaderManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attentionbase_list, null);
        initViews(view);
        setupAdapter();
        // initViews leaves the footer disabled, so it is enabled only here, after the adapter is
        // in place and before the first load.
        loadMoreView.setLoadEnable(true);
        loadData();
        return view;
    }

    private void initViews(View view) {
        listView = (PullToRefreshAndLoadListView) view.findViewById(R.id.lvSharedData);
        listView.initialize();

        loadingView = view.findViewById(R.id.viewLoading);
        reloadView = view.findViewById(R.id.viewReload);
        noListTipView = view.findViewById(R.id.rl_no_list_tip);

        titleView = (TextView) view.findViewById(R.id.tvTitle);
        view.findViewById(R.id.llRight).setVisibility(View.GONE);
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        titleBarView = view.findViewById(R.id.viewTitleBar);
        leftButton.setVisibility(View.VISIBLE);

        // The list's own loading is turned off because paging goes through the footer instead.
        listView.setLoadEnabled(false);
        listView.setOnRefreshListener(new RefreshListener());

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The footer counts as a list item, so this matches when the footer row is in
                    // view: with 20 rows plus the footer, count is 21 and the last visible
                    // position is 20.
                    if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
                        loadMoreView.loadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only acts while the footer reports status 2: enabled with a hint when the rows
                // overflow the screen, disabled when every row fits.
                if (loadMoreView.getStatus() == 2) {
                    if (totalItemCount > visibleItemCount) {
                        loadMoreView.setLoadEnable(true);
                        loadMoreView.showLoadMoreHint();
                    } else {
                        loadMoreView.setLoadEnable(false);
                    }
                }
            }
        });
        // Created after the scroll listener that uses it is registered, but before any scroll can
        // fire, so the listener never sees it unset.
        loadMoreView = new LoadMoreFooter(getActivity());
        loadMoreView.setOnLoadMoreListener(new LoadMoreFooter.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadData();
            }
        });

        loadMoreView.setLoadEnable(false);
        listView.addFooterView(loadMoreView);

        reloadView.setOnClickListener(this);
        leftButton.setOnClickListener(this);

        setupViews(view);
    }

    @Override
    public void onClick(View v) {
        // Reload retries the load, and the left button closes the hosting activity.
        if (v == reloadView) {
            loadData();
        } else if (v == leftButton) {
            activity.finish();
        }
    }

    public String getUserId() {
        return LoginSession.getInstance(activity).getUser().getId();
    }

    /**
     * Both getters read the logged-in user from LoginSession on each call, so a user must be
     * logged in.
     */
    public String getPuid2() {
        return LoginSession.getInstance(activity).getUser().getPuid();
    }

    // Inner Class
    private class RefreshListener implements PullToRefreshListView.OnRefreshListener {

        @Override
        public void onRefresh() {
            // Marks the load as a refresh before calling loadData, so subclasses can start again
            // from the first page.
            refreshing = true;
            loadData();
        }
    }

    /**
     * Hook run after initViews so that listView exists; subclasses attach their adapter here.
     */
    protected void setupAdapter() {

    }

    /**
     * Called at the end of initViews, once every shared view has been found.
     */
    protected void setupViews(View view) {

    }

    /**
     * Called on create, on refresh, on reload and on load-more; subclasses fetch the next page or
     * the first page here.
     */
    protected void loadData() {

    }
}
