/*
 * Lists filter groups, each as a title above a grid of its options, and flips an option's checked
 * flag when it is tapped. After a tap in a group of type 2, at most the tapped option remains
 * checked.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.FilterLabelBean;

import java.util.List;

class LabelFilterAdapter extends BaseAdapter {
    private List<FilterLabelBean> filters;
    private Context context;

    public LabelFilterAdapter(Context context, List<FilterLabelBean> filters) {
        this.context = context;
        this.filters = filters;
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem gives null and every id is 0, so rows cannot be looked up through the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LabelViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.label_item, null);
            holder = new LabelViewHolder();
            holder.labelName = (TextView) convertView.findViewById(R.id.label_name);
            holder.gridView = (AutoGridView) convertView.findViewById(R.id.grid_view);
            convertView.setTag(holder);
        } else {
            holder = (LabelFilterAdapter.LabelViewHolder) convertView.getTag();
        }
        final FilterLabelBean label = filters.get(position);
        holder.labelName.setText(label.getName());

        // A new FilterAdapter and click handler are made on each bind, so a recycled row never
        // keeps the previous group's grid state.
        final FilterAdapter adapter = new FilterAdapter(context);
        holder.gridView.setAdapter(adapter);
        adapter.setItems(label.isFold(), label.getFilterList());
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The flag is written into the shared FilterLabelBean objects, so it survives
                // rebinding. setItems then redraws the grid using the group's fold state.
                label.getFilterList().get(position).setChecked(!label.getFilterList().get(position).isChecked());
                // In a type 2 group every other option is cleared. Tapping B while A is checked
                // leaves only B checked; tapping B again leaves none.
                if (label.getType() == 2) {
                    for (int i = 0; i < label.getFilterList().size(); i++) {
                        if (i != position) {
                            label.getFilterList().get(i).setChecked(false);
                        }
                    }
                }
                adapter.setItems(label.isFold(), label.getFilterList());
            }
        });
        return convertView;
    }

    static class LabelViewHolder {
        TextView labelName;
        AutoGridView gridView;
    }
}
