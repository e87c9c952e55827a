/*
 * Shows each FolderBean in the inherited items list as a one-text row holding the folder's full
 * name, reusing rows through a holder kept in the view's tag.
 */
package com.elnoren.email.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.bean.FolderBean;
import com.elnoren.email.utils.CollectionUtils;

/**
 * 我的文件夹适配器
 *
 */
public class MyFolderAdapter extends ItemListAdapter<FolderBean> {

	public MyFolderAdapter(Context context) {
		super(context);
	}
	private class MyFolderViewHolder {
		TextView nameView;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyFolderViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_myfolder_list, null);
			viewHolder = new MyFolderViewHolder();
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.folder_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyFolderViewHolder) convertView.getTag();
		}

		// With no items the recycled row is returned unchanged; otherwise the position indexes
		// items directly.
		if (!CollectionUtils.isEmpty((items))) {
			viewHolder.nameView.setText(items.get(position).getFullName());
		}
		return convertView;
	}

}
