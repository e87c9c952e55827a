/*
 * Supplies a fixed two-entry string array to a popup list, one text row per entry, with each
 * item's id equal to its position. getView reuses convertView and keeps its holder in the view's
 * tag, so findViewById runs only once per row view.
 */
package com.elnoren.reminder.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.reminder.R;

/**
 * 主要功能：弹出菜单的adapter
 */
public class PopupMenuAdapter extends BaseAdapter {

    /**
     * getCount and getView index into this array, so its length sets the number of rows.
     */
    private String[] menuItems={"新增提醒","批量编辑"};

    private Context context;

    public PopupMenuAdapter(Context context){
        this.context=context;
    }

    @Override
    public int getCount() {
        return menuItems.length;
    }

    @Override
    public Object getItem(int position) {
        return menuItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder holder;
        if(convertView==null){
            convertView=View.inflate(context, R.layout.item_popup_menu,null);
            holder=new MenuViewHolder();
            holder.nameView=convertView.findViewById(R.id.folder_name);
            convertView.setTag(holder);
        }else{
            holder= (MenuViewHolder) convertView.getTag();
        }
        // Runs on both paths, so a reused row shows the text for its new position.
        holder.nameView.setText(menuItems[position]);
        return convertView;
    }

    private class MenuViewHolder{
        public TextView nameView;
    }
}
