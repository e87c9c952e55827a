/*
 * Shows a mixed list of IResourceInfo items and decides per item in isAdded whether it is already
 * subscribed. A button click reports the item to the OnResourceChangedListener, with SOURCE as the
 * origin. Channels carry their own state and are flipped locally. An app's state lives in
 * ResourceStore, so its row changes only once the store does. getData exposes the same list the
 * adapter draws from.
 */
package com.elnoren.mobile.contentcenter.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceConverter;
import com.elnoren.mobile.resource.db.ResourceStore;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.dao.RssCollectionsDao;
import com.elnoren.mobile.user.UserInfo;

import java.util.List;

/**
 * The resources of a content-center page (channels and apps): the name and a button that adds the
 * resource to the user's subscriptions or removes it. A channel keeps its state in its add state;
 * an app is looked up in the user's home resources (ResourceStore). The OnResourceChangedListener
 * does the adding and removing.
 */
public class ResourceListAdapter extends BaseAdapter {

    /**
     * Passed as the source argument on every listener call from this adapter.
     */
    private static final String SOURCE = "contentCenter";

    private Context context;
    private List<IResourceInfo> resources;
    private RssCollectionsDao channelDao;
    private OnResourceChangedListener listener;

    public ResourceListAdapter(Context context, List<IResourceInfo> resources) {
        this.context = context;
        this.resources = resources;
    }

    public void setChannelDao(RssCollectionsDao channelDao) {
        this.channelDao = channelDao;
    }

    public void setOnResourceChangedListener(OnResourceChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live list, not a copy; changing it without notifying leaves the rows stale.
     */
    public List<IResourceInfo> getData() {
        return resources;
    }

    public void addResource(IResourceInfo resource) {
        resources.add(resource);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public Object getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Three cases in order. A channel answers from its add state without lookups. An app is
     * converted for the current user and looked up by owner, catalogue and key. Any other type is
     * checked in the collections by its site id, and counts as not added when no DAO was set.
     */
    private boolean isAdded(IResourceInfo info) {
        if (info instanceof RssChannelInfo) {
            return ((RssChannelInfo) info).getAddState() == RssChannelInfo.ADDED;
        }
        UserInfo user = LoginSession.getInstance(context).getUser();
        if (info instanceof AppInfo) {
            Resource resource = ResourceConverter.toResource(info, user);
            return ResourceStore.getInstance(context).exists(resource.getOwner(), resource.getCataid(), resource.getKey());
        }
        if (channelDao == null) {
            return false;
        }
        return channelDao.exists(info.mySiteId(), user.getUnitId(), user.getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.rss_channel_list_item, parent, false);
        }
        final IResourceInfo info = resources.get(position);
        // A type that is neither a channel nor an app shows an empty name.
        String name = info instanceof RssChannelInfo ? ((RssChannelInfo) info).getChannel()
                : info instanceof AppInfo ? ((AppInfo) info).getName() : "";
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(name);
        Button actionButton = (Button) convertView.findViewById(R.id.btn_action);
        // Computed at bind time and captured by the click handler, so each click acts on the state
        // the button shows.
        final boolean added = isAdded(info);
        actionButton.setText(added ? "取消订阅" : "订阅");
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only channels can be flipped here. For an app, the next isAdded call reads the
                // store, so its label stays the same until the listener has updated the store.
                if (info instanceof RssChannelInfo) {
                    ((RssChannelInfo) info).setAddState(added ? RssChannelInfo.UNADDED : RssChannelInfo.ADDED);
                }
                if (listener != null) {
                    if (added) {
                        listener.onResourceRemoved(SOURCE, info);
                    } else {
                        // -1: the resource goes into no folder
                        listener.onResourceAdded(SOURCE, info, -1);
                    }
                }
                // Rebinds all rows, which calls isAdded again for each visible one.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public interface OnResourceChangedListener {
        void onResourceAdded(String source, IResourceInfo resourceInfo, long orderId);

        void onResourceRemoved(String source, IResourceInfo resourceInfo);
    }
}
