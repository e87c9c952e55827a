/*
 * Renders filter items as a list of names, styling checked items with the checked background and
 * blue text and unchecked ones with the normal background and dark text. Items live in the
 * adapter's own list and are replaced wholesale by setItems, which then redraws.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.FilterItemBean;

import java.util.ArrayList;
import java.util.List;

class FilterAdapter extends BaseAdapter {

    /**
     * setItems copies element references in here, so later changes to the caller's list are not
     * seen, while changes to the item objects themselves show up after a redraw.
     */
    private List<FilterItemBean> items = new ArrayList<>();
    private Context context;

    public FilterAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterAdapterHolder holder;
        View itemView;
        if (convertView == null) {
            holder = new FilterAdapterHolder();
            itemView = LayoutInflater.from(context).inflate(R.layout.filter_item, null);
            holder.nameView = (TextView) itemView.findViewById(R.id.tv_name);
            itemView.setTag(holder);
        } else {
            // A recycled row carries its holder in the tag, so the name view is not looked up
            // again.
            holder = (FilterAdapterHolder) convertView.getTag();
            itemView = convertView;
        }

        FilterItemBean item = items.get(position);
        holder.nameView.setText(item.getName());
        // Both branches set the background and colour, because a recycled row still has whatever
        // styling its previous item gave it.
        if (item.isChecked()) {
            holder.nameView.setBackgroundResource(R.drawable.filter_item_checked);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
        } else {
            holder.nameView.setBackgroundResource(R.drawable.filter_item_normal);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.color_333333));
        }
        return itemView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setItems(boolean isMax, List<FilterItemBean> list) {
        // A null or empty list leaves the current items on screen unchanged.
        if (list == null || list.size() == 0) return;
        items.clear();
        if (!isMax) {
            items.addAll(list);
        } else {
            // With isMax only the first three entries are kept, so the list then needs at least
            // three.
            items.add(list.get(0));
            items.add(list.get(1));
            items.add(list.get(2));
        }
        notifyDataSetChanged();
    }

    static class FilterAdapterHolder {
        TextView nameView;
    }
}
