/*
 * List adapter that shows each account's login name, with a check icon marking the single row at
 * selectedPosition. setSelectedPosition stores the index and redraws the list; -1, the starting
 * value, marks no row. Each row inflates item_delete_account_list once and keeps its views in a
 * holder stored as the view's tag.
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

/**
 * @desc 邮箱列表适配器
 */
public class AccountAdapter extends ItemListAdapter<User>{
    private int selectedPosition = -1;
    /**
     * Reassigned on every getView call, so it only refers to the row being built during that call.
     */
    private AccountViewHolder viewHolder;
    private PrefUtils prefs;
    private class AccountViewHolder{
        TextView nameView;
        ImageView checkIcon;
    }

    public AccountAdapter(Context context) {
        super(context);

        prefs = new PrefUtils(context, "spConfigInfo");
    }

    public void setSelectedPosition(int position){
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_delete_account_list, null);
            viewHolder = new AccountViewHolder();
            viewHolder.nameView = (TextView)convertView.findViewById(R.id.switch_account_textview);

            viewHolder.checkIcon = (ImageView)convertView.findViewById(R.id.switch_account_imageview);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (AccountViewHolder)convertView.getTag();
            // A recycled row starts with its icon hidden; when items is non-empty the check below
            // sets it again, VISIBLE on the selected row and GONE on the others.
            viewHolder.checkIcon.setVisibility(View.INVISIBLE);
        }

        if (!CollectionUtils.isEmpty(items)) {
            viewHolder.nameView.setText(items.get(position).getLoginName());

            if(selectedPosition == position){
                viewHolder.checkIcon.setVisibility(View.VISIBLE);
            }else{
                viewHolder.checkIcon.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
