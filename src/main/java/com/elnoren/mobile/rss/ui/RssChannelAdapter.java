/*
 * Binds channel items to rows of item_rss_channel, reusing the rows the ListView hands back. The
 * favorite flag and listener are read at bind time, so setFavoriteMode or a new listener only
 * affects rows bound after the change, such as after notifyDataSetChanged.
 */
package com.elnoren.mobile.rss.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssChannelItemInfo;

import java.util.List;

/**
 * The items of a channel: title and source. In favorite mode (the favorites list) a tap on a row
 * is reported to the OnFavoriteClickListener with the item and its position.
 */
public class RssChannelAdapter extends ArrayAdapter<RssChannelItemInfo> {

    private boolean favoriteMode;
    private OnFavoriteClickListener favoriteClickListener;

    public RssChannelAdapter(Context context, List<RssChannelItemInfo> items) {
        super(context, R.layout.item_rss_channel, items);
    }

    public void addItem(RssChannelItemInfo item) {
        add(item);
    }

    public void setFavoriteMode(boolean favoriteMode) {
        this.favoriteMode = favoriteMode;
    }

    public void setOnFavoriteClickListener(OnFavoriteClickListener listener) {
        this.favoriteClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates only when the ListView offers no recycled row.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_rss_channel, parent, false);
        }
        final RssChannelItemInfo item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_source)).setText(item.getSource());
        // The click handler captures this row's item and position. It is set again each time the
        // row is reused, so the report matches the item now shown.
        if (favoriteMode && favoriteClickListener != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    favoriteClickListener.onFavoriteClick(item, position);
                }
            });
        } else {
            // A recycled row may still carry a favorite-mode listener. Setting a listener, even
            // null, makes a View clickable, so clickable is reset and the row leaves the tap to
            // the ListView.
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }
        return convertView;
    }

    public interface OnFavoriteClickListener {
        void onFavoriteClick(RssChannelItemInfo item, int position);
    }
}
