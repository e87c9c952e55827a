/*
 * Binds a list of LiveMessageState items to rows of a list widget. Each row holds one
 * LiveChatItemView, which receives the message's time tag and then the message itself. A
 * ViewHolder stored in the row's tag lets recycled rows skip the inflate and the view lookup.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;

import java.util.List;

public class LiveChatAdapter extends BaseAdapter {

    private Context context;
    private List<LiveMessageState> items;

    public LiveChatAdapter(Context context, List<LiveMessageState> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list rather than failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items == null ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_live_cxim, null);
            viewHolder = new ViewHolder();
            viewHolder.chatView = (LiveChatItemView) view.findViewById(R.id.item_live_chat_view);
            view.setTag(viewHolder);
        } else {
            // Recycled rows reuse the chat view that was found when the row was first inflated.
            viewHolder = (ViewHolder)view.getTag();
        }
        LiveMessageState message = (LiveMessageState) getItem(i);
        viewHolder.chatView.setTimeTag(message);
        viewHolder.chatView.setMessage(message);
        return view;
    }

    private class ViewHolder {
        LiveChatItemView chatView;
    }
}
