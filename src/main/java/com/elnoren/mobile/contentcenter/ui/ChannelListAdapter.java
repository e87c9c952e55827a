/*
 * Keeps the shown list of channels and the subscribe state of each. addChannel settles a channel's
 * state once, when it is added, from two lookups. A button click flips that state and hands the
 * channel to the OnChannelActionListener to act on. The list passed to the constructor is the one
 * changed by add and clear. setResourceType and setCollectionsDao must come before addChannel,
 * since both are read only there.
 */
package com.elnoren.mobile.contentcenter.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import java.util.List;

/**
 * The channels of a content-center catalogue, one row each from the given layout: the name
 * (R.id.tv_name) and a button (R.id.btn_action) that subscribes the channel or, once it is in the
 * user's collection, removes it. Channels added get the adapter's resource type and their state
 * from the collections.
 */
public class ChannelListAdapter extends BaseAdapter {

    private Context context;
    private List<RssChannelInfo> channels;
    private int layoutId;
    private int resourceType;
    private RssCollectionsDao collectionsDao;
    private OnChannelActionListener listener;

    public ChannelListAdapter(Context context, List<RssChannelInfo> channels, int layoutId) {
        this.context = context;
        this.channels = channels;
        this.layoutId = layoutId;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public void setCollectionsDao(RssCollectionsDao collectionsDao) {
        this.collectionsDao = collectionsDao;
    }

    public void setOnChannelActionListener(OnChannelActionListener listener) {
        this.listener = listener;
    }

    public void addChannel(RssChannelInfo channel) {
        channel.setResourceType(resourceType);
        // Without a DAO the channel keeps whatever add state it already carried; only with one is
        // the state recomputed.
        if (collectionsDao != null) {
            UserInfo user = LoginSession.getInstance(context).getUser();
            Resource resource = ResourceConverter.toResource(channel, user); // the service subscribes into ResourceStore
            // Counts as added if either the collections table has the channel under this user's
            // unit and id, or the home resources already hold the converted resource under its
            // owner, catalogue and key.
            boolean added = collectionsDao.exists(channel.getUuid(), user.getUnitId(), user.getId())
                    || ResourceStore.getInstance(context).exists(resource.getOwner(), resource.getCataid(), resource.getKey());
            channel.setAddState(added ? RssChannelInfo.ADDED : RssChannelInfo.UNADDED);
        }
        // Unlike clearChannels, this does not call notifyDataSetChanged, so the new row shows once
        // the adapter is next notified.
        channels.add(channel);
    }

    public void clearChannels() {
        channels.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        final RssChannelInfo channel = channels.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(channel.getChannel());
        Button actionButton = (Button) convertView.findViewById(R.id.btn_action);
        // Read when the row is bound and captured by the click handler, so a click acts on the
        // state shown on the button.
        final boolean added = channel.getAddState() == RssChannelInfo.ADDED;
        actionButton.setText(added ? "取消订阅" : "订阅");
        // A new listener is set on every bind, since a recycled row would otherwise keep the
        // handler of the channel it showed before.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (added) {
                    // The state is flipped before the listener check and regardless of it, so the
                    // label changes even when no listener is set.
                    channel.setAddState(RssChannelInfo.UNADDED);
                    if (listener != null) {
                        listener.onChannelRemoved(channel);
                    }
                } else {
                    channel.setAddState(RssChannelInfo.ADDED);
                    if (listener != null) {
                        // -1: the channel goes into no folder
                        listener.onChannelDownload(channel, -1);
                    }
                }
                // Rebinds every row, so this button picks up the flipped state and its opposite
                // label.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public interface OnChannelActionListener {
        void onChannelDownload(RssChannelInfo channel, long folderId);

        void onChannelRemoved(RssChannelInfo channel);
    }
}
