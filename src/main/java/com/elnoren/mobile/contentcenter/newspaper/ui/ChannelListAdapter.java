/*
 * Adapts a list of RssChannelInfo for list views and works out each paper's add state lazily, as
 * its row is first drawn. checkState runs once for each uuid, looking in RssCollectionsDao and in
 * ResourceStore for the logged-in user. checkedUuids remembers which uuids were checked, so later
 * redraws keep the state that the button set on the RssChannelInfo. In mode 2 the button flips the
 * state at once, tells the ChannelActionListener and redraws. The subscription manager, mode and
 * listener are set before the list is shown.
 */
package com.elnoren.mobile.contentcenter.newspaper.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceConverter;
import com.elnoren.mobile.resource.db.ResourceStore;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.dao.RssCollectionsDao;
import com.elnoren.mobile.user.UserInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The newspapers of a list: the name and, in display mode 2, a button that subscribes the paper
 * or, once it is subscribed, removes it. A paper's state is read once from the user's collections;
 * setDataChanged(true) has the states read again on the next display.
 */
public class ChannelListAdapter extends ArrayAdapter<RssChannelInfo> {

    /**
     * Without it checkState does nothing, and each row keeps the state the channel arrived with.
     */
    private RssCollectionsDao subscriptionManager;
    /**
     * Only mode 2 shows the action button; any other value shows the name alone.
     */
    private int displayMode;
    private ChannelActionListener actionListener;
    /**
     * The uuids whose state has been read; a uuid is read again only after setDataChanged(true)
     * empties the set.
     */
    private final Set<String> checkedUuids = new HashSet<>();

    public ChannelListAdapter(Context context, List<RssChannelInfo> channels) {
        super(context, R.layout.rss_channel_list_item, channels);
    }

    public void setSubscriptionManager(RssCollectionsDao subscriptionManager) {
        this.subscriptionManager = subscriptionManager;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setActionListener(ChannelActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * False leaves the checked set as it is.
     */
    public void setDataChanged(boolean dataChanged) {
        if (dataChanged) {
            checkedUuids.clear();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.rss_channel_list_item, parent, false);
        }
        final RssChannelInfo channel = getItem(position);
        // The state is checked before it is read below, so a row's first display shows the stored
        // state.
        checkState(channel);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(channel.getChannel());
        Button actionButton = (Button) convertView.findViewById(R.id.btn_action);
        // Outside mode 2 the method returns early, so no click listener is attached.
        if (displayMode != 2) {
            actionButton.setVisibility(View.GONE);
            return convertView;
        }
        actionButton.setVisibility(View.VISIBLE);
        // added is fixed when the row is bound; because each click ends in a redraw, the next
        // click sees the new state.
        final boolean added = channel.getAddState() == RssChannelInfo.ADDED;
        actionButton.setText(added ? "取消订阅" : "订阅");
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (added) {
                    // The state is flipped before the listener runs, and because the uuid is
                    // already in checkedUuids the redraw shows the new label without reading the
                    // stores again.
                    channel.setAddState(RssChannelInfo.UNADDED);
                    if (actionListener != null) {
                        actionListener.onChannelRemoved(channel);
                    }
                } else {
                    channel.setAddState(RssChannelInfo.ADDED);
                    if (actionListener != null) {
                        // -1: the paper goes into no folder
                        actionListener.onChannelAdded(channel, -1);
                    }
                }
                // Rebinds the rows so the button text follows the new state.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private void checkState(RssChannelInfo channel) {
        // Skips when there is no manager or no uuid, or when add returns false because the uuid
        // was already checked.
        if (subscriptionManager == null || channel.getUuid() == null || !checkedUuids.add(channel.getUuid())) {
            return;
        }
        UserInfo user = LoginSession.getInstance(getContext()).getUser();
        Resource resource = ResourceConverter.toResource(channel, user); // the service subscribes into ResourceStore
        // A paper counts as added when either store has it for the current user.
        boolean added = subscriptionManager.exists(channel.getUuid(), user.getUnitId(), user.getId())
                || ResourceStore.getInstance(getContext()).exists(resource.getOwner(), resource.getCataid(), resource.getKey());
        // Overwrites whatever state the channel carried before.
        channel.setAddState(added ? RssChannelInfo.ADDED : RssChannelInfo.UNADDED);
    }

    public interface ChannelActionListener {
        /**
         * folderId is -1 when the call comes from this adapter.
         */
        void onChannelAdded(RssChannelInfo channel, long folderId);

        void onChannelRemoved(RssChannelInfo channel);
    }
}
