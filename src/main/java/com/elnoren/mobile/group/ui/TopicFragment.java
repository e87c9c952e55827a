/*
 * Shows the signed-in user's topics in a list that grows one server page at a time. loadNextPage
 * asks for page + 1 through a loader. onTopicsLoaded then appends the rows, advances page and sets
 * hasMore from the server's total count. The loading flag keeps the scroll listener and the tip
 * view from starting a second request meanwhile. The tip view above the list is both status text
 * and a retry button. Answers from TopicBodyActivity change the shown list in place or reload it
 * from the first page, and are also kept in two lists the caller reads back.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.login.LoginSession;
import com.gartetor.loader.DataListLoader;
import com.gartetor.to.TDataList;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * The topics the signed-in user wrote, across groups, page by page (more are loaded when the list
 * is scrolled to its end). For search the arguments hold "from" 1 and "searchContent", which the
 * server matches. A topic opens in TopicBodyActivity; topics changed or deleted there are
 * collected for the caller (getChangedTopicList, getDeletedTopicList).
 */
public class TopicFragment extends Fragment {

    private static final int LOADER_ID = 65320;
    private static final int REQUEST_TOPIC = 65321;
    private static final int FROM_SEARCH = 1;

    /**
     * Every topic loaded so far, in server order; the adapter and the click listener index into it
     * directly, so a row position in the list view is a position here.
     */
    private final List<Topic> topics = new ArrayList<Topic>();
    /**
     * The getters hand out these same instances, so the caller sees every topic changed or deleted
     * so far, with duplicates when the same topic comes back more than once.
     */
    private final ArrayList<Topic> changedTopicList = new ArrayList<Topic>();
    private final ArrayList<Topic> deletedTopicList = new ArrayList<Topic>();

    private String keyword;
    /**
     * Number of pages already appended; 0 means nothing has loaded yet, and each request asks for
     * page + 1.
     */
    private int page;
    private boolean hasMore = true;
    /**
     * True from the moment a request starts until its answer is handled, whether it succeeded or
     * failed.
     */
    private boolean loading;

    private TopicAdapter adapter;
    private TextView tipView;

    public static TopicFragment newInstance(Bundle args) {
        TopicFragment fragment = new TopicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments the empty bundle gives "from" 0, so the list is the unfiltered one and
        // keyword stays null.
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
        // After a failure the tip holds the error text, loading is false and hasMore is unchanged,
        // so a tap retries the same page; once the list has ended (hasMore false) a tap does
        // nothing.
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loading && hasMore) {
                    loadNextPage();
                }
            }
        });
        root.addView(tipView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(getActivity());
        adapter = new TopicAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openTopic(topics.get(position));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is on screen. page > 0 leaves the first request to
                // onViewCreated, and !loading stops repeated scroll events from starting more
                // requests.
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
        // Example: after two pages page is 2, so this asks for page=3; the keyword parameter is
        // added only in search mode.
        Uri.Builder url = Uri.parse(ApiUrls.getServer() + "/apis/group/myTopics").buildUpon()
                .appendQueryParameter("uid", LoginSession.getInstance(getActivity()).getUid())
                .appendQueryParameter("page", String.valueOf(page + 1));
        if (!StringUtils3.isEmpty(keyword)) {
            url.appendQueryParameter("keyword", keyword);
        }
        Bundle args = new Bundle();
        args.putString("url", url.build().toString());
        LoaderManager loaderManager = getLoaderManager();
        // initLoader returns an existing loader with its old arguments, so the previous loader is
        // destroyed first to make the new url take effect.
        loaderManager.destroyLoader(LOADER_ID);
        loaderManager.initLoader(LOADER_ID, args, new LoaderManager.LoaderCallbacks<TDataList<Topic>>() {
            @Override
            public Loader<TDataList<Topic>> onCreateLoader(int id, Bundle args) {
                return new DataListLoader<Topic>(getActivity(), args, Topic.class, true);
            }

            @Override
            public void onLoadFinished(Loader<TDataList<Topic>> loader, TDataList<Topic> data) {
                // Destroyed as soon as it answers, so no finished result is kept to be delivered
                // again and the next request always starts a new loader.
                getLoaderManager().destroyLoader(LOADER_ID);
                if (getActivity() != null) {
                    onTopicsLoaded(data);
                }
            }

            @Override
            public void onLoaderReset(Loader<TDataList<Topic>> loader) {
            }
        });
    }

    private void onTopicsLoaded(TDataList<Topic> result) {
        loading = false;
        // On failure page and topics stay as they were, so the next try asks for the same page
        // again.
        if (result.getResult() != 1) {
            String message = result.getErrorMsg();
            showTip(StringUtils3.isEmpty(message) ? getString(R.string.loading_failed) : message);
            return;
        }
        List<Topic> list = result.getData().getList();
        // An empty page ends the list without advancing page.
        if (list.isEmpty()) {
            hasMore = false;
        } else {
            page++;
            topics.addAll(list);
            // Example: with allCount 25 and pages of 10, hasMore stays true after 10 and 20 rows
            // and turns false once the third page brings the total to 25.
            hasMore = result.getData().getAllCount() > topics.size();
        }
        adapter.notifyDataSetChanged();
        if (topics.isEmpty()) {
            showTip(getString(R.string.no_data));
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    private void showTip(String tip) {
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(tip);
    }

    private void openTopic(Topic topic) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("topic", topic);
        bundle.putParcelable("groupInfo", topic.getGroup());
        Intent intent = new Intent(getActivity(), TopicBodyActivity.class);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_TOPIC);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer whose args bundle carries the topic changes anything.
        if (requestCode != REQUEST_TOPIC || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bundle args = data.getBundleExtra("args");
        if (args == null) {
            return;
        }
        Topic topic = args.getParcelable("topic");
        if (topic == null) {
            return;
        }
        int index = indexOf(topic);
        // A deleted topic is recorded for the caller even when it is not in the shown list.
        if (args.getBoolean("isDeleted")) {
            deletedTopicList.add(topic);
            if (index >= 0) {
                topics.remove(index);
                // Server pages have shifted; load the list again from the first page.
                topics.clear();
                // Resetting page and hasMore makes loadNextPage ask for page 1 and lets scrolling
                // load the pages after it.
                page = 0;
                hasMore = true;
                loadNextPage();
            }
        } else if (args.getBoolean("isUpdate")) {
            changedTopicList.add(topic);
            if (index >= 0) {
                // An updated topic replaces the shown one at the same position, so the list keeps
                // its order.
                topics.set(index, topic);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Looks a topic up by its id and returns its position in topics, or -1 when it is not shown.
     */
    private int indexOf(Topic topic) {
        for (int i = 0; i < topics.size(); i++) {
            if (topics.get(i).getId() == topic.getId()) {
                return i;
            }
        }
        return -1;
    }

    public ArrayList<Topic> getChangedTopicList() {
        return changedTopicList;
    }

    public ArrayList<Topic> getDeletedTopicList() {
        return deletedTopicList;
    }

    private class TopicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public Object getItem(int position) {
            return topics.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is always one this adapter built: a vertical layout whose child 0 is
            // the title and child 1 the reply count, so the cast and the child indexes hold.
            LinearLayout view = (LinearLayout) convertView;
            if (view == null) {
                view = new LinearLayout(parent.getContext());
                view.setOrientation(LinearLayout.VERTICAL);
                int padding = DensityUtil.dpToPx(parent.getContext(), 12);
                view.setPadding(padding, padding, padding, padding);
                // The title (an untitled topic's text) is one line, cut with an ellipsis, above the reply count.
                TextView titleView = new TextView(parent.getContext());
                titleView.setSingleLine(true);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                view.addView(titleView);
                view.addView(new TextView(parent.getContext()));
            }
            Topic topic = topics.get(position);
            // Example: a topic with an empty title and content "hello" shows "hello"; with both
            // empty and at least one picture it shows the picture marker; with neither, an empty
            // line.
            String title = StringUtils3.isEmpty(topic.getTitle()) ? topic.getContent() : topic.getTitle();
            if (StringUtils3.isEmpty(title) && topic.getContent_imgs() != null && !topic.getContent_imgs().isEmpty()) {
                title = "[图片]"; // a topic of pictures only, named as GroupDynamicItemView names a reply without text
            }
            ((TextView) view.getChildAt(0)).setText(title == null ? "" : title);
            ((TextView) view.getChildAt(1)).setText(String.valueOf(topic.getReply_count()));
            return view;
        }
    }
}
