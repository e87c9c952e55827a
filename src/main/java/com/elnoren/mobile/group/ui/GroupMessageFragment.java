/*
 * Fetches the signed-in user's join applications from the group messages endpoint and lists them,
 * one text row each. onActivityCreated calls loadMessages, which runs a DataListLoader on the URL
 * built with the uid. On success the shared messages list is replaced, and MessageAdapter, which
 * reads that list directly, is told to redraw. The empty view sits over the list and is shown
 * whenever the list is empty, with a failure text after a failed load.
 */
package com.elnoren.mobile.group.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.LegacyFragment;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupMessage;
import com.elnoren.mobile.login.LoginSession;
import com.gartetor.loader.DataListLoader;
import com.gartetor.to.TDataList;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's group messages: applications to join a group and their outcome. The
 * arguments may be null; "from" 1 means the screen was opened from a push message.
 */
public class GroupMessageFragment extends LegacyFragment {

    private static final int LOADER_MESSAGES = 1;

    private ListView listView;
    private TextView emptyView;
    /**
     * Shared by the loader callback and MessageAdapter; the adapter keeps no copy of its own.
     */
    private final List<GroupMessage> messages = new ArrayList<GroupMessage>();
    private MessageAdapter adapter;

    public static GroupMessageFragment newInstance(Bundle args) {
        GroupMessageFragment fragment = new GroupMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views are stacked in a FrameLayout, and the empty text is added last so it draws
        // over the list.
        android.widget.FrameLayout root = new android.widget.FrameLayout(inflater.getContext());
        listView = new ListView(inflater.getContext());
        emptyView = new TextView(inflater.getContext());
        emptyView.setText("暂无小组消息");
        emptyView.setVisibility(View.GONE);
        root.addView(listView);
        root.addView(emptyView);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadMessages();
    }

    private void loadMessages() {
        Bundle args = new Bundle();
        // The uid goes in as a query parameter, which Uri.Builder encodes.
        args.putString("url", Uri.parse(ApiUrls.getServer() + "/apis/group/messages").buildUpon()
                .appendQueryParameter("uid", LoginSession.getInstance(getActivity()).getUid())
                .build().toString());
        // Destroying any earlier loader makes initLoader build a fresh one instead of handing back
        // a cached answer.
        getLoaderManager().destroyLoader(LOADER_MESSAGES);
        getLoaderManager().initLoader(LOADER_MESSAGES, args, new LoaderManager.LoaderCallbacks<TDataList<GroupMessage>>() {
            @Override
            public Loader<TDataList<GroupMessage>> onCreateLoader(int id, Bundle args) {
                return new DataListLoader<GroupMessage>(getActivity(), args, GroupMessage.class, true);
            }

            @Override
            public void onLoadFinished(Loader<TDataList<GroupMessage>> loader, TDataList<GroupMessage> data) {
                getLoaderManager().destroyLoader(LOADER_MESSAGES);
                // When isUnavailable reports true, the answer is dropped without touching the
                // views.
                if (isUnavailable()) {
                    return;
                }
                // Success replaces the list; a failure keeps the messages already shown and only
                // changes the empty text.
                if (data.getResult() == 1) {
                    messages.clear();
                    messages.addAll(data.getData().getList());
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showText(getActivity(), data.getErrorMsg());
                    emptyView.setText(R.string.loading_failed);
                }
                // The empty text, whether for no messages or a failure, shows only when there are
                // no messages to list.
                emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onLoaderReset(Loader<TDataList<GroupMessage>> loader) {
            }
        });
    }

    /** One line per message: who asked to join which group, the reason, and how it was decided. */
    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public GroupMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows are identified by the message id from the server.
            return messages.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only when it is a TextView, which every row made here is.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            GroupMessage message = getItem(position);
            StringBuilder text = new StringBuilder();
            text.append(message.getU_name()).append(" 申请加入 ").append(message.getC_name());
            if (!StringUtils3.isEmpty(message.getJoinDesc())) {
                text.append('\n').append(message.getJoinDesc());
            }
            // isCheck 1 reads as agreed and 2 as refused, both with the deciding person's name;
            // any other value shows the request as pending. Example: A asking to join B with no
            // reason and isCheck 0 gives "A 申请加入 B" then "待审核".
            if (message.getIsCheck() == 1) {
                text.append('\n').append(message.getCheckPersonName()).append(" 已同意");
            } else if (message.getIsCheck() == 2) {
                text.append('\n').append(message.getCheckPersonName()).append(" 已拒绝");
            } else {
                text.append('\n').append("待审核");
            }
            view.setText(text);
            return view;
        }
    }
}
