/*
 * Works as a paging loop: loadNextPage sets loading and requests page + 1 from
 * /apis/group/myReplies through a loader. onRepliesLoaded then clears loading, appends the rows to
 * replies, advances page, recomputes hasMore and refreshes the adapter and tip row. Loads start
 * from onViewCreated for the first page, from the scroll listener at the list's end, and from taps
 * on the tip row. The last two check loading and hasMore, so requests don't overlap on the one
 * shared loader id.
 */
package com.elnoren.mobile.group;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.MyReplySearcherActivity;
import com.elnoren.mobile.login.LoginSession;
import com.gartetor.loader.DataListLoader;
import com.gartetor.to.TDataList;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * The replies the signed-in user wrote in group topics, page by page (more are loaded when the
 * list is scrolled to its end). For search the arguments hold "from" 1 and "searchContent", which
 * the server matches; otherwise 搜索 above the list opens their search (MyReplySearcherActivity).
 */
public class MyReplyFragment extends Fragment {

    /**
     * One id serves every page, so each request destroys the previous loader before creating its
     * own.
     */
    private static final int LOADER_ID = 65330;
    private static final int FROM_SEARCH = 1;

    private final List<MyReply> replies = new ArrayList<MyReply>();
    private String keyword;
    private int page;
    /**
     * Turns false on an empty page or once replies reaches the server's total, which stops both
     * scroll loads and tap loads.
     */
    private boolean hasMore = true;
    private boolean loading;

    private ReplyAdapter adapter;
    private TextView tipView;

    public static MyReplyFragment newInstance(Bundle args) {
        MyReplyFragment fragment = new MyReplyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments getInt("from") is 0, so the full list with the search row is shown.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        if (args.getInt("from") == FROM_SEARCH) {
            keyword = args.getString("searchContent");
        }
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtil.dpToPx(getActivity(), 12);

        tipView = new TextView(getActivity());
        tipView.setGravity(Gravity.CENTER);
        tipView.setPadding(padding, padding, padding, padding);
        tipView.setVisibility(View.GONE);
        // After a failed load, loading is false and hasMore is still true, so a tap on the error
        // text retries the same page; after the last page a tap does nothing.
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loading && hasMore) {
                    loadNextPage();
                }
            }
        });
        if (args.getInt("from") != FROM_SEARCH) {
            root.addView(TopicListFragment.searchRow(this, padding, MyReplySearcherActivity.class));
        }
        root.addView(tipView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(getActivity());
        adapter = new ReplyAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Triggers once the last row is visible. The checks totalItemCount > 0 and page >
                // 0 leave the first page to onViewCreated, and loading blocks repeats while the
                // list rests at its end.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && hasMore && !loading && page > 0) {
                    loadNextPage();
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadNextPage();
    }

    private void loadNextPage() {
        loading = true;
        showTip(getString(R.string.loading));
        Uri.Builder url = Uri.parse(ApiUrls.getServer() + "/apis/group/myReplies").buildUpon()
                .appendQueryParameter("uid", LoginSession.getInstance(getActivity()).getUid())
                .appendQueryParameter("page", String.valueOf(page + 1));
        if (!StringUtils3.isEmpty(keyword)) {
            url.appendQueryParameter("keyword", keyword);
        }
        Bundle args = new Bundle();
        args.putString("url", url.build().toString());
        LoaderManager loaderManager = getLoaderManager();
        // initLoader returns an existing loader with this id and ignores the new arguments, so the
        // old loader is dropped first; otherwise the new URL would never be used.
        loaderManager.destroyLoader(LOADER_ID);
        loaderManager.initLoader(LOADER_ID, args, new LoaderManager.LoaderCallbacks<TDataList<MyReply>>() {
            @Override
            public Loader<TDataList<MyReply>> onCreateLoader(int id, Bundle args) {
                return new DataListLoader<MyReply>(getActivity(), args, MyReply.class, true);
            }

            @Override
            public void onLoadFinished(Loader<TDataList<MyReply>> loader, TDataList<MyReply> data) {
                // The null-activity check drops results that arrive after the fragment is
                // detached, where getString in onRepliesLoaded would fail.
                getLoaderManager().destroyLoader(LOADER_ID);
                if (getActivity() != null) {
                    onRepliesLoaded(data);
                }
            }

            @Override
            public void onLoaderReset(Loader<TDataList<MyReply>> loader) {
            }
        });
    }

    private void onRepliesLoaded(TDataList<MyReply> result) {
        loading = false;
        // On failure, page, replies and hasMore are left as they were, so the next attempt asks
        // for the same page; an empty server message falls back to the generic failure text.
        if (result.getResult() != 1) {
            String message = result.getErrorMsg();
            showTip(StringUtils3.isEmpty(message) ? getString(R.string.loading_failed) : message);
            return;
        }
        List<MyReply> list = result.getData().getList();
        if (list.isEmpty()) {
            hasMore = false;
        } else {
            page++;
            replies.addAll(list);
            // Example: with allCount 25 and pages of 10, replies holds 10 and then 20, both below
            // 25, so loading goes on; after the third page it holds 25, and hasMore turns false.
            hasMore = result.getData().getAllCount() > replies.size();
        }
        adapter.notifyDataSetChanged();
        if (replies.isEmpty()) {
            showTip(getString(R.string.no_data));
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    private void showTip(String tip) {
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(tip);
    }

    private class ReplyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return replies.size();
        }

        @Override
        public Object getItem(int position) {
            return replies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast holds because this adapter creates only TextView rows; padding is set just
            // once, when a row is first created.
            TextView view = (TextView) convertView;
            if (view == null) {
                view = new TextView(parent.getContext());
                int padding = DensityUtil.dpToPx(parent.getContext(), 12);
                view.setPadding(padding, padding, padding, padding);
            }
            MyReply reply = replies.get(position);
            StringBuilder text = new StringBuilder();
            // A null reply text shows as empty, and the replied-to name adds a second line with
            // the "回复 " prefix only when it is non-empty.
            text.append(reply.getReplyCon() == null ? "" : reply.getReplyCon());
            if (!StringUtils3.isEmpty(reply.getReplyName())) {
                text.append('\n').append("回复 ").append(reply.getReplyName());
            }
            view.setText(text);
            return view;
        }
    }
}
