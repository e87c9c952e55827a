/*
 * Adapts a list of Clazz entries to single-TextView menu rows. CourseContext.clazzId is read at
 * bind time, so the highlight follows whichever class is current whenever the rows are redrawn.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;

import java.util.ArrayList;

/**
 * Menu of a course's classes. The entry whose id equals CourseContext.clazzId is
 * highlighted.
 */
public class ClazzMenuAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Clazz> clazzes;

    public ClazzMenuAdapter(Context context, ArrayList<Clazz> clazzes) {
        this.context = context;
        this.clazzes = clazzes;
    }

    @Override
    public int getCount() {
        return clazzes.size();
    }

    @Override
    public Object getItem(int position) {
        return getClazz(position);
    }

    public Clazz getClazz(int position) {
        return clazzes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Parses the class id string as a long, so an id that is not numeric throws
        // NumberFormatException.
        return Long.valueOf(clazzes.get(position).id);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_class_menu, null);
        }
        TextView tView = (TextView) convertView
                .findViewById(R.id.tv_menu_item);
        tView.setText(clazzes.get(position).name);
        // Both colors are set on every bind because recycled rows would otherwise keep an earlier
        // row's highlight. equals is called on the item's id, so that id must be non-null.
        if(clazzes.get(position).id.equals(CourseContext.clazzId)) {
            tView.setBackgroundColor(context.getResources().getColor(R.color.bg_select));
            tView.setTextColor(context.getResources().getColor(R.color.bg_select_tv));
        } else {
            tView.setBackgroundColor(context.getResources().getColor(com.gartetor.core.R.color.white));
            tView.setTextColor(context.getResources().getColor(R.color.bg_tv));
        }
        return convertView;
    }
}
