/*
 * Lists User accounts from the inherited items list as one-text rows showing each login name. Rows
 * are reused through the holder kept in each view's tag, and the single holder field is reassigned
 * on every bind.
 */
package com.elnoren.email.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.bean.User;
import com.elnoren.email.utils.CollectionUtils;

public class SettingUserAdapter extends ItemListAdapter<User> {
    private SettingUserViewHolder viewHolder;

    public SettingUserAdapter(Context context) {
        super(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_seting_user_list, null);
            viewHolder = new SettingUserViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.seting_account);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SettingUserViewHolder) convertView.getTag();
        }

        // With no items the recycled row is returned unchanged; otherwise the position indexes
        // items directly.
        if (!CollectionUtils.isEmpty((items))) {
            viewHolder.nameView.setText(items.get(position).getLoginName());
        }
        return convertView;
    }

    private class SettingUserViewHolder {
        TextView nameView;
    }
}
