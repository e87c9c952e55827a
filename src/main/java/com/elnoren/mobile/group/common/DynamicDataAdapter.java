/*
 * Feeds a list widget with GroupDynamicItemView rows, one for each DynamicDataInfo in the list
 * passed to setItems. getView reuses a recycled row when one is given, then pushes the
 * fromNoteBook flag, the item data and the shared NoteActionListener into the row on every bind.
 * The setters do not call notifyDataSetChanged, so a changed flag, list or listener applies only
 * to rows bound after the change.
 */
package com.elnoren.mobile.group.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.NoteActionListener;
import com.elnoren.mobile.group.widget.GroupDynamicItemView;

import java.util.List;

/**
 * 讨论动态 适配器
 */

public class DynamicDataAdapter extends BaseAdapter {

    private List<DynamicDataInfo> items;
    private String baseUrl;
    private NoteActionListener contentItemListener;
    private boolean fromNoteBook = false;

    public DynamicDataAdapter(Context context) {
        baseUrl = ApiUrls.getBaseUrl(context);
    }

    public void setItems(List<DynamicDataInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget asks for no rows before setItems is called.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getDynamicDataInfo(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public DynamicDataInfo getDynamicDataInfo(int position) {
        // Expects a list to have been set and a position from 0 to getCount()-1.
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is cast to GroupDynamicItemView because this adapter only ever creates rows
        // of that type.
        View conView = convertView != null ? convertView : new GroupDynamicItemView(parent.getContext());
        GroupDynamicItemView dynamicItemView = (GroupDynamicItemView) conView;
        dynamicItemView.setFromNoteBook(fromNoteBook);
        dynamicItemView.setDynamicDataInfo(getDynamicDataInfo(position));
        if (0 == position) {
            dynamicItemView.gapView.setVisibility(View.GONE);
        } else {
            dynamicItemView.gapView.setVisibility(View.GONE);
        }
        dynamicItemView.setContentItemListener(contentItemListener);
        return conView;
    }

    public void setContentItemListener(NoteActionListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public void setFromNoteBook(boolean fromNoteBook) {
        this.fromNoteBook = fromNoteBook;
    }
}
