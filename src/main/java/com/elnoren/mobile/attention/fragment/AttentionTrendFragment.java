/*
 * Shows a paged list of group actions for the logged-in user on top of the shared list base.
 * loadData picks a page index, builds the request URL, resets the empty and reload views and
 * starts a loader. TrendLoaderCallbacks builds a DepDataLoader from the URL argument, and
 * handleResult merges the rows, stores page and pageCount from the response, and sets the footer,
 * empty tip, reload view and refresh state. Those stored page numbers decide the next request and
 * when the end-of-list footer appears. Clicking a row opens its group, its topic screen or the
 * user's info screen.
 */
package com.elnoren.mobile.attention.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attention.model.GroupAction;
import com.elnoren.mobile.attention.model.GroupActionList;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AttentionTrendFragment extends AttentionBaseFragment
        implements View.OnClickListener, GroupActionAdapter.OnActionClickListener {
    /**
     * The same loader id is used for every request, so only one load is active at a time.
     */
    private final static int LOADER_ID = 65430;
    private final static int PAGE_SIZE = 20;

    private List<GroupAction> groupActions;
    private GroupActionAdapter adapter;

    /**
     * Last page number reported by the server; a new load asks for page + 1.
     */
    private int page = 1;
    private int pageCount = 0;

    public static AttentionTrendFragment newInstance(boolean isShowTitle) {
        AttentionTrendFragment f = new AttentionTrendFragment();
        Bundle args = new Bundle();
        args.putBoolean("isShowTitle", isShowTitle);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MobclickAgent.onEvent(activity, "getIntoTrend");
    }

    @Override
    protected void setupViews(View view) {
        listView.setDividerHeight(0);
        boolean showTitle = false;
        // With no arguments the title bar stays hidden.
        if (getArguments() != null)
            showTitle = getArguments().getBoolean("isShowTitle");

        if (showTitle) {
            titleBarView.setVisibility(View.VISIBLE);
            titleView.setText(R.string.focus_groupAction);
        } else {
            titleBarView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setupAdapter() {
        groupActions = new ArrayList<>();
        adapter = new GroupActionAdapter(activity, groupActions);
        adapter.setOnActionClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // initLoader reuses any loader that already has this id, so the old one is destroyed first
        // so that the new URL is used.
        loaderManager.destroyLoader(LOADER_ID);
        Bundle args = new Bundle();
        int pageIndex = 1;
        // A refresh or an empty list starts from page 1; otherwise, if page is 2, page 3 is
        // requested.
        if (!groupActions.isEmpty() && !refreshing) {
            pageIndex = page + 1;
        }
        String url = ApiUrls.getGroupActionListUrl(getUserId(), pageIndex, PAGE_SIZE);

        args.putString("url", url);
        // The full-screen loading view appears only for a first load, not for a refresh.
        if (pageIndex == 1 && !refreshing) {
            loadingView.setVisibility(View.VISIBLE);
        }
        reloadView.setVisibility(View.GONE);
        noListTipView.setVisibility(View.GONE);
        loaderManager.initLoader(LOADER_ID, args,
                new TrendLoaderCallbacks());
    }

    @Override
    public void onGroupClick(GroupAction ga) {
        GroupNavigator.openGroup(getActivity(), ga.getCircle().getId()+"" , null, null);
    }

    @Override
    public void onTopicClick(GroupAction ga) {
        Bundle bundle = new Bundle();
        bundle.putString("groupId", ga.getCircle().getId()+"");
        bundle.putInt("topicId", ga.getTopic().getId());
        // Tells TopicBodyActivity it was opened from here; the group id goes as a string and the
        // topic id as an int.
        bundle.putInt("from", 2);
        Intent topicBodyIntent = new Intent(getActivity(), TopicBodyActivity.class);
        topicBodyIntent.putExtra("args", bundle);
        getActivity().startActivity(topicBodyIntent);
    }

    @Override
    public void onUserClick(int uid) {
        Intent intent = new Intent(activity, LoginInfoActivity.class);
        // The user id is passed as a string extra.
        intent.putExtra("uid", "" + uid);
        startActivity(intent);
    }

    private class TrendLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<GroupActionList>> {


        @Override
        public void onLoadFinished(Loader<TData<GroupActionList>> loader,
                                   TData<GroupActionList> result) {
            handleResult(loader, result);
        }

        @Override
        public Loader<TData<GroupActionList>> onCreateLoader(int id, Bundle args) {
            return new DepDataLoader<>(activity, args, GroupActionList.class, false);
        }

        @Override
        public void onLoaderReset(Loader<TData<GroupActionList>> loader) {

        }

        public void handleResult(Loader<TData<GroupActionList>> loader, TData<GroupActionList> result) {
            // Destroyed as soon as data arrives so that the next loadData starts a new request.
            loaderManager.destroyLoader(LOADER_ID);
            if (result != null) {
                // A result code of 1 means success; any other code takes the error branch.
                if (result.getResult() == 1) {
                    if (refreshing) {
                        // A refresh replaces the list rather than adding to it, so old rows are
                        // cleared before the new page is added.
                        groupActions.clear();
                    }

                    if (result.getData() != null) {
                        pageCount = result.getData().getPageCount();
                        page = result.getData().getPage();

                        if (result.getData().getList() != null && !result.getData().getList().isEmpty()) {
                            groupActions.addAll(result.getData().getList());
                            adapter.notifyDataSetChanged();
                        }
                    }

                    // For example, page 3 of pageCount 3 shows the end footer; page 2 of 3 leaves
                    // the footer idle for the next load.
                    if (page >= pageCount) {
                        loadMoreView.showEnd(getString(R.string.list_end));
                    } else {
                        loadMoreView.showIdle();
                    }

                    // An empty list after a good response shows the empty tip, using the server
                    // message when there is one.
                    if (groupActions == null || groupActions.isEmpty()) {
                        noListTipView.setVisibility(View.VISIBLE);
                        if (!StringUtils3.isEmpty(result.getMsg())) {
                            TextView tv_no_data_tip = (TextView) noListTipView.findViewById(R.id.tv_no_data_tip);
                            tv_no_data_tip.setText(result.getMsg());
                        }

                    }
                } else {
                    loadMoreView.showIdle();
                    // The reload view appears only when nothing is listed yet, so rows already
                    // shown stay in place on a failed page load.
                    if (groupActions == null || groupActions.isEmpty()) {
                        reloadView.setVisibility(View.VISIBLE);
                    }

                    String msg = result.getErrorMsg();
                    if (StringUtils3.isEmpty(msg)) {
                        msg = activity.getString(R.string.exception_data_get_error);
                    }
                    ToastUtils.showToast(activity, msg);
                }

            }
            // These steps run even when result is null, so the loading view and list state are
            // always reset.
            if (loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.GONE);
            }
            // Ends a load-more; a refresh is finished through the pull header below, which also
            // clears refreshing.
            if (!refreshing) {
                listView.onLoadComplete();
            }
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
                refreshing = false;
            }
        }
    }
}
