/*
 * Lists User accounts in a popup-window layout. Each row shows the login name, plus a check icon
 * when that name equals the "sp_userName" value in the "spConfigInfo" preferences. The stored
 * value is read on every bind, so the check follows whichever account is current when the list
 * refreshes.
 */
package com.elnoren.email.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.bean.User;
import com.elnoren.email.utils.CollectionUtils;
import com.elnoren.email.utils.PrefUtils;

public class SwitchUserPopAdapter extends ItemListAdapter<User> {
    private SwitchUserPopViewHolder viewHolder;
    /**
     * Field initializers run after super(context) returns, so this sees whatever context the base
     * constructor stored.
     */
    private PrefUtils prefs = new PrefUtils(context, "spConfigInfo");

    public SwitchUserPopAdapter(Context context) {
        super(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_switch_user_popwindow, null);
            viewHolder = new SwitchUserPopViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.switch_account_textview);
            viewHolder.selectedIcon = (ImageView) convertView.findViewById(R.id.switch_account_imageview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SwitchUserPopViewHolder) convertView.getTag();
            // A recycled row starts with its check hidden, and it stays hidden if items is empty.
            viewHolder.selectedIcon.setVisibility(View.INVISIBLE);
        }

        if (!CollectionUtils.isEmpty((items))) {
            viewHolder.nameView.setText(items.get(position).getLoginName());
            // The login name is compared with a case-sensitive equals, so it must not be null for
            // any listed user.
            if(items.get(position).getLoginName().equals(prefs.getString("sp_userName"))){
                viewHolder.selectedIcon.setVisibility(View.VISIBLE);
            }else{
                viewHolder.selectedIcon.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    private class SwitchUserPopViewHolder {
        TextView nameView;
        ImageView selectedIcon;
    }
}
