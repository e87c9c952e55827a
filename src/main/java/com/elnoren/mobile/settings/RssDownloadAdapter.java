/*
 * An ArrayAdapter over the collection list. getView reuses a recycled row or inflates
 * item_rss_download, sets the site name, and turns the row's percent field into the state text
 * through stateOf.
 */
package com.elnoren.mobile.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssDownloadCollectionsInfo;

import java.util.List;

/**
 * The sites being downloaded for offline reading, each with its state: waiting, failed,
 * cancelled or the percent done.
 */
public class RssDownloadAdapter extends ArrayAdapter<RssDownloadCollectionsInfo> {

    public RssDownloadAdapter(Context context, List<RssDownloadCollectionsInfo> collections) {
        super(context, R.layout.item_rss_download, collections);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_rss_download, parent, false);
        }
        // Rows are refilled on every bind, so a recycled row never keeps another site's name or
        // state.
        RssDownloadCollectionsInfo info = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(info.getSiteName());
        ((TextView) convertView.findViewById(R.id.tv_state)).setText(stateOf(info.getPercent()));
        return convertView;
    }

    /**
     * The percent field doubles as a state code. The three named constants are checked first and
     * give fixed labels; any other value is shown as a percentage, so 45 becomes "45%".
     */
    private static String stateOf(int percent) {
        switch (percent) {
            case RssDownloadCollectionsInfo.DOWNLOAD_WAITING:
                return "等待下载";
            case RssDownloadCollectionsInfo.DOWNLOAD_FAILED:
                return "下载失败";
            case RssDownloadCollectionsInfo.DOWNLOAD_CANCELED:
                return "已取消";
            default:
                return percent + "%";
        }
    }
}
