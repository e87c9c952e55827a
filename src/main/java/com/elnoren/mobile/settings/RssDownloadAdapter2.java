/*
 * Each row is bound in getView: first the site name, then the check box set from readOffline with
 * a fresh listener for that row's item. A change made with the box is written straight into the
 * RssCollectionsInfo in the list. Any further action is up to the OnCollectionCheckListener set
 * through setOnCollectionCheckListener, which may be null.
 */
package com.elnoren.mobile.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssCollectionsInfo;

import java.util.List;

/**
 * The subscribed sites of the offline-download settings, each with a check box that shows and sets
 * whether the site is read offline (readOffline 1). A tap on the box marks the site and tells the
 * OnCollectionCheckListener.
 */
public class RssDownloadAdapter2 extends ArrayAdapter<RssCollectionsInfo> {

    private OnCollectionCheckListener listener;

    public RssDownloadAdapter2(Context context, List<RssCollectionsInfo> collections) {
        super(context, R.layout.item_rss_download_setting, collections);
    }

    public void setOnCollectionCheckListener(OnCollectionCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_rss_download_setting, parent, false);
        }
        final RssCollectionsInfo info = getItem(position);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_offline);
        nameView.setText(info.getSiteName());
        // The old listener is removed before setChecked. On a recycled row it still points at the
        // previous item, and setChecked would otherwise fire it and flip that item's readOffline.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(info.getReadOffline() == 1);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                info.setReadOffline(isChecked ? 1 : 0);
                if (listener != null) {
                    listener.onCollectionChecked(info, isChecked);
                }
            }
        });
        return convertView;
    }

    public interface OnCollectionCheckListener {
        void onCollectionChecked(RssCollectionsInfo collection, boolean checked);
    }
}
