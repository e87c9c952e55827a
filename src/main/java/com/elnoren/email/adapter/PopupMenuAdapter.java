/*
 * Builds popup menu rows from string resource ids passed to setItems. Each row shows the resolved
 * text, an icon that depends on the item count, and a new-mail flag on the first row. One item
 * uses singleIcon, two items hide the icon, and three or more use icons at the same position.
 * newEmailCount is a public field read while rows are bound, so callers set it before the list
 * refreshes.
 */
package com.elnoren.email.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.utils.ResourceUtils;

/**
 * 弹出菜单适配器
 *
 */
public class PopupMenuAdapter extends BaseAdapter {

	public Context context;
	public int newEmailCount;
	/**
	 * This array is indexed by row position, so a menu of three or more items can have at most
	 * nine entries.
	 */
	public int[] icons = {R.mipmap.email_choose_edit_img, R.mipmap.email_no_read_img,R.mipmap.email_drafts_img,
			R.mipmap.email_sent_img,R.mipmap.email_delete_img,R.mipmap.email_garbage_img,R.mipmap.email_star_img,
			R.mipmap.email_folder_icon,R.mipmap.email_seting_img};
	public int[] singleIcon = {R.mipmap.email_choose_edit_img};
	/**
	 * These are string resource ids, not text; getView resolves them through ResourceUtils.
	 */
	int[] items;
	private PopupMenuViewHolder viewHolder;


	public PopupMenuAdapter(Context context) {
		this.context = context;
	}

	public void setItems(int[] items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Both branches give items.length, so setItems must be called before the list asks for a
		// count.
		return items.length == 0 ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_popup_menu_lib,
					null);
			viewHolder = new PopupMenuViewHolder();
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.folder_name);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.folder_icon);
			viewHolder.newFlagView = (ImageView) convertView.findViewById(R.id.new_email_flag);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PopupMenuViewHolder) convertView.getTag();
		}
		// Only the first row carries the new-mail flag, and only when newEmailCount is positive.
		if (position == 0 && newEmailCount > 0) {
			viewHolder.newFlagView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.newFlagView.setVisibility(View.GONE);
		}

		if (items != null && items.length > 0) {
			viewHolder.nameView.setText(ResourceUtils.getString5(context, items[position]));
		}
			// With three items the rows show icons[0..2], with two items no icon is shown, and a
			// single item uses singleIcon[0].
			if(items.length>1){
				if (items.length == 2) {
					viewHolder.iconView.setVisibility(View.GONE);
				}else{
					viewHolder.iconView.setVisibility(View.VISIBLE);
					viewHolder.iconView.setImageResource(icons[position]);
				}
			}else{
				viewHolder.iconView.setImageResource(singleIcon[position]);
			}
		return convertView;
	}

	private class PopupMenuViewHolder {
		public TextView nameView;
		public ImageView iconView;
		public ImageView newFlagView;
	}

}
