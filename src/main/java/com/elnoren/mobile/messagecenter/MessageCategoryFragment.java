/*
 * Lifecycle of the page: onCreate reads the category argument, creates the DAO and subscribes to
 * EventBus, and onCreateView builds the list and its adapter. Both onResume and each
 * ChatListRefreshEvent reload the whole list from the database into the one messages list the
 * adapter wraps. The reload therefore only shows after notifyDataSetChanged.
 */
package com.elnoren.mobile.messagecenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.event.ChatListRefreshEvent;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.push.PushMessageHandler;
import com.elnoren.mobile.user.UserInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the message center: the messages of the category given in the "category" argument
 * that were stored for the signed-in user, newest first. Tapping a message marks it read and
 * opens the screen a tap on its notification opens (PushMessageHandler.buildIntent).
 */
public class MessageCategoryFragment extends Fragment {

    private MessageCategory category;
    private MessageCenterDao dao;
    /**
     * This is the same instance handed to the adapter, so it is cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private final List<MessageProfile> messages = new ArrayList<MessageProfile>();
    private ArrayAdapter<MessageProfile> adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here, or onCreate throws. A missing "category" leaves
        // category null, and the page then stays empty.
        category = (MessageCategory) getArguments().getSerializable("category");
        dao = new MessageCenterDao(getActivity());
        // Registration lasts from onCreate to onDestroy, so events can arrive while there is no
        // view; onMessagesArrived guards against that.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** A message stored while the page shows (PushMessageHandler tells the lists through ChatManager) is listed at once. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessagesArrived(ChatListRefreshEvent event) {
        // adapter is only created in onCreateView, so reloading before a view exists would
        // dereference null.
        if (getView() != null) {
            loadMessages();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // With text1 as the bound id, super.getView first fills text1 from the item's toString();
        // the lines below then overwrite it.
        adapter = new ArrayAdapter<MessageProfile>(getActivity(), android.R.layout.simple_list_item_2,
                android.R.id.text1, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                MessageProfile message = getItem(position);
                TextView titleView = (TextView) view.findViewById(android.R.id.text1);
                TextView descriptionView = (TextView) view.findViewById(android.R.id.text2);
                // Falls back to the type name when the title is null or empty.
                titleView.setText(TextUtils.isEmpty(message.getTitle()) ? message.getTypename() : message.getTitle());
                // Unread messages are shown in bold.
                titleView.getPaint().setFakeBoldText(message.getUnread() != 0);
                descriptionView.setText(message.getDescription());
                return view;
            }
        };
        listView.setAdapter(adapter);
        FrameLayout page = new FrameLayout(getActivity()); // an empty category says so: 没有数据, as the first-commit MessageMergeFragment
        page.addView(listView);
        TextView emptyView = new TextView(getActivity());
        emptyView.setText(R.string.no_data);
        emptyView.setGravity(Gravity.CENTER);
        page.addView(emptyView);
        // The list and the empty text are stacked in the FrameLayout; ListView shows only one of
        // them, depending on whether the adapter has items.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes messages directly, since this list has no header views.
                openMessage(messages.get(position));
            }
        });
        return page;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadMessages();
    }

    private void loadMessages() {
        // Cleared before the user and category checks, so a signed-out user or a missing category
        // shows an empty page rather than the previous messages.
        messages.clear();
        UserInfo user = LoginSession.getInstance(getActivity()).getUser();
        if (category != null && user != null) {
            for (MessageProfile message : dao.queryProfilesByCataAndUid(category.getId(), user.getId())) {
                // The stored profile does not keep its category; the page's category is its own.
                message.setCategory(category);
                messages.add(message);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void openMessage(MessageProfile message) {
        // Only an unread message is written back, so repeated taps cause no database writes. The
        // object changed is the one the adapter shows, so the bold title clears at once.
        if (message.getUnread() != 0) {
            message.setUnread(0);
            dao.updateProfile(message);
            adapter.notifyDataSetChanged();
        }
        Intent intent = PushMessageHandler.buildIntent(getActivity(), message);
        // buildIntent can return null; the tap then only marks the message read.
        if (intent != null) {
            startActivity(intent);
        }
    }
}
