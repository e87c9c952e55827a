/*
 * Shows a list of DynamicRecommend items in a RecyclerView, with one DynamicRecommendItemView per
 * row. Rows are built in code rather than inflated, and each bind passes the row its item and the
 * shared join-group listener.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.note.widget.DynamicRecommendItemView;

import java.util.ArrayList;
import java.util.List;

public class DynamicRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<DynamicRecommend> recommends = new ArrayList<>();
    private DynamicRecommendItemView.JoinGroupListener joinGroupListener;

    public DynamicRecommendAdapter(Context context) {
        this.context = context;
    }

    public void setRecommends(List<DynamicRecommend> recommends) {
        // Stores the caller's list reference without notifying the adapter. The caller must
        // trigger a notify call before rows refresh.
        this.recommends = recommends;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DynamicRecommendItemView itemView = new DynamicRecommendItemView(context);
        // ViewHolder is abstract, so an empty anonymous subclass wraps the item view.
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DynamicRecommend recommend = recommends.get(position);
        DynamicRecommendItemView itemView = (DynamicRecommendItemView) holder.itemView;
        itemView.setDynamicRecommendInfo(recommend);
        // The listener is set on every bind, so a listener replaced later reaches recycled rows at
        // their next bind.
        itemView.setJoinGroupListener(joinGroupListener);
    }

    @Override
    public int getItemCount() {
        return recommends.size();
    }

    public void setJoinGroupListener(DynamicRecommendItemView.JoinGroupListener joinGroupListener) {
        this.joinGroupListener = joinGroupListener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
