/*
 * Base list adapter that keeps its own item list, starting empty, and leaves row building to
 * subclasses through getView. setItems and replaceItems copy the given elements into that list, so
 * later changes to the caller's list are not seen. Only setItems redraws, so callers of
 * replaceItems must notify the list themselves.
 */
package com.elnoren.email.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.email.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemListAdapter<T> extends BaseAdapter {

    protected List<T> items ;
    protected Context  context;
    protected int viewType;


    protected ItemListAdapter(Context context) {
        this.items = new ArrayList<T>();
        this.context = context;
    }



    @Override
    public int getCount() {
        return items.size() == 0 ? 0:items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItems(List<T> items) {
        this.items.clear();
        if (!CollectionUtils.isEmpty(items)) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void replaceItems(List<T> items) {
        this.items.clear();
        if (!CollectionUtils.isEmpty(items)) {
            this.items.addAll(items);
        }
    }

    public void setViewType(int viewType){
        this.viewType = viewType;
    }
    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);


    /**
     * Adds nothing while the list is empty; otherwise an equal item is removed first, so it moves
     * to the end instead of appearing twice.
     */
    public void addItem(T item){
        if(items != null && items.size() > 0){
            if(items.contains(item)){
                items.remove(item);
            }
            items.add(item);
            notifyDataSetChanged();
        }
    }
}
