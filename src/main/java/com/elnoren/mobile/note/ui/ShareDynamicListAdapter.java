/*
 * Adapter for a mixed feed of Parcelable items. A DynamicRecommend gets a top view, a
 * DynamicRecommendList gets a DynamicRecommendListView, and anything else is cast to
 * DynamicDataInfo and shown by one of three views chosen by its type. getItemViewType maps each
 * item to an enum ordinal, and getViewTypeCount returns the enum size, so ListView only recycles
 * rows within the same group. The setters only store listeners and flags; getView pushes them into
 * each row when it binds, so a change shows after the next notifyDataSetChanged. setHasMoreData
 * triggers that refresh itself.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.note.NoteActionListener;
import com.elnoren.mobile.note.widget.DynamicItemView;
import com.elnoren.mobile.note.widget.DynamicRecommendItemView;
import com.elnoren.mobile.note.widget.DynamicRecommendListView;
import com.elnoren.mobile.note.widget.DynamicRecommendShareView;
import com.elnoren.mobile.note.widget.DynamicRecommendTopView;

import java.util.List;

/**
 * 动态分享列表适配器
 */
public class ShareDynamicListAdapter extends BaseAdapter {

    /**
     * Only passed to DynamicRecommendListView rows.
     */
    private boolean hasMoreData;
    /**
     * Held by reference; setItems does not refresh, so the caller must call notifyDataSetChanged
     * afterwards.
     */
    private List<Parcelable> items;
    private NoteActionListener contentItemListener;
    private DynamicRecommendItemView.JoinGroupListener joinGroupListener;
    private DynamicRecommendListView.OnLoadMoreDataListener loadMoreListener;
    /**
     * These two flags are passed only to plain DynamicItemView rows.
     */
    private boolean fromNoteBook = false;
    private boolean fromHomeDynamic = true;
    private String tag = "";
    private String titleType = "";
    private String serverUrl;

    /**
     * Ordinals 0 to 2 are the view-type values, which fit the range of 0 to getViewTypeCount() - 1
     * that ListView requires.
     */
    private enum ViewType {
        DYNAMIC_RECOMMEND_TOP,
        DYNAMIC_RECOMMEND_LIST,
        DYNAMIC_INFO;
    }

    public ShareDynamicListAdapter(Context context) {
        serverUrl = ApiUrls.getServerUrl(context);
    }

    public void setItems(List<Parcelable> items) {
        this.items = items;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitleType(String title_type) {
        this.titleType = title_type;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItemAt is never reached with items unset.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Parcelable getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        if (viewType == ViewType.DYNAMIC_INFO.ordinal()) {
            DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) getItemAt(position);
            int type = dynamicDataInfo.getType();
            // Types 3 and 4 and every other type share the one DYNAMIC_INFO view type, so a
            // recycled convertView may belong to a different one of these views. That is why each
            // branch checks instanceof before reusing it.
            if (type == 3) {
                if (convertView == null || !(convertView instanceof DynamicRecommendItemView)) {
                    convertView = new DynamicRecommendItemView(parent.getContext());
                }

                DynamicRecommendItemView dynamicRecommendItemView = (DynamicRecommendItemView) convertView;
                dynamicRecommendItemView.setTag(tag);
                dynamicRecommendItemView.setTitle_type(titleType);
                dynamicRecommendItemView.setDynamicRecommendInfo(dynamicDataInfo);
            } else if (type == 4) {
                if (convertView == null || !(convertView instanceof DynamicRecommendShareView)) {
                    convertView = new DynamicRecommendShareView(parent.getContext());
                }
                DynamicRecommendShareView dynamicRecommendShareInfo = (DynamicRecommendShareView) convertView;
                dynamicRecommendShareInfo.setTag(tag);
                dynamicRecommendShareInfo.setTitle_type(titleType);
                dynamicRecommendShareInfo.setDynamicRecommendInfo(dynamicDataInfo);
            } else {
                if (convertView == null || !(convertView instanceof DynamicItemView)) {
                    convertView = new DynamicItemView(parent.getContext());
                }
                DynamicItemView itemView = (DynamicItemView) convertView;
                itemView.setFromNoteBook(fromNoteBook);
                itemView.setFromHomeDynamic(fromHomeDynamic);
                itemView.setTag(tag);
                itemView.setTitle_type(titleType);
                itemView.setDynamicDataInfo(dynamicDataInfo);
                itemView.setContentItemListener(contentItemListener);
                // Unlike the other row views, DynamicItemView needs an explicit updateView after
                // its setters.
                itemView.updateView();
            }
        } else if (viewType == ViewType.DYNAMIC_RECOMMEND_TOP.ordinal()) {
            if (convertView == null || !(convertView instanceof DynamicRecommendTopView)) {
                convertView = new DynamicRecommendTopView(parent.getContext());
            }

            // Safe cast because getItemViewType returns this type only for DynamicRecommend
            // instances.
            DynamicRecommend dynamicRecommendInfo = (DynamicRecommend) getItemAt(position);
            DynamicRecommendTopView dynamicRecommendTopView = (DynamicRecommendTopView) convertView;
            dynamicRecommendTopView.setDynamicRecommendInfo(dynamicRecommendInfo);
        } else if (viewType == ViewType.DYNAMIC_RECOMMEND_LIST.ordinal()) {
            if (convertView == null || !(convertView instanceof DynamicRecommendListView)) {
                convertView = new DynamicRecommendListView(parent.getContext());
            }

            DynamicRecommendListView dynamicRecommendListView = (DynamicRecommendListView) convertView;
            DynamicRecommendList dynamicRecommendList = (DynamicRecommendList) getItemAt(position);
            dynamicRecommendListView.setDynamicRecommendInfo(dynamicRecommendList);
            dynamicRecommendListView.setJoinGroupListener(joinGroupListener);
            dynamicRecommendListView.setOnLoadMoreDataListener(loadMoreListener);
            // Each rebind refreshes the row's load-more state from the adapter-wide flag.
            dynamicRecommendListView.setHasMoreData(hasMoreData);
        }
        return convertView;
    }

    public void setContentItemListener(NoteActionListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public void setJoinGroupListener(DynamicRecommendItemView.JoinGroupListener joinGroupListener) {
        this.joinGroupListener = joinGroupListener;
    }

    public void setLoadMoreListener(DynamicRecommendListView.OnLoadMoreDataListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setFromNoteBook(boolean fromNoteBook) {
        this.fromNoteBook = fromNoteBook;
    }

    public void setFromHomeDynamic(boolean fromHomeDynamic) {
        this.fromHomeDynamic = fromHomeDynamic;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Three, one per enum constant.
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        Parcelable object = getItemAt(position);
        // The check order decides the view type. Any Parcelable that is neither of these two falls
        // through to DYNAMIC_INFO, and getView then casts it to DynamicDataInfo.
        if (object instanceof DynamicRecommend) {
            return ViewType.DYNAMIC_RECOMMEND_TOP.ordinal();
        }
        if (object instanceof DynamicRecommendList) {
            return ViewType.DYNAMIC_RECOMMEND_LIST.ordinal();
        }
        return ViewType.DYNAMIC_INFO.ordinal();
    }
}
