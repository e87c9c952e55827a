/*
 * Lists folders to choose from: a fixed block of built-in entries, whose titles and icons are
 * paired by index, followed by user folders supplied through setFolders. Positions
 * 0..titles.length-1 read the built-in arrays. Higher positions read folders at position minus
 * titles.length, and getCount, getItem and getView all use this split. setFolders and
 * setSelectedPosition both refresh the list, and the selected row shows a check mark.
 */
package com.elnoren.email.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.bean.FolderBean;
import com.elnoren.email.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹选择适配器
 *
 */
public class FolderChooseAdapter extends BaseAdapter {

	public Context context;
	/**
	 * icons and titles are read with the same index, so any array passed to setIcons must be at
	 * least as long as titles.
	 */
	public int[] icons = {R.mipmap.email_receiver_img, R.mipmap.email_sent_icon, R.mipmap.email_delete_icon, R.mipmap.email_junk_icon};
	public String[] titles = {"收件箱", "已发送", "已删除", "垃圾邮件"};
	private FolderChooseViewHolder viewHolder;
	private List<FolderBean> folders = new ArrayList<FolderBean>();
	/**
	 * -1 selects no row, since no position equals it.
	 */
	private int selectedPosition = -1;

	public FolderChooseAdapter(Context context) {
		this.context = context;
	}
	
	public void setIcons(int[] icons) {
		this.icons = icons;
	}
	
	public void setTitles(String[] titles) {
		this.titles = titles;
	}
	
	public void setFolders(List<FolderBean> folders) {
		this.folders = folders;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With 4 titles and 2 folders this gives 6 rows; with no folders, only the 4 built-in
		// rows.
		if (CollectionUtils.isEmpty(folders)) {
			return titles.length;
		} else {
			return titles.length + folders.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// With 4 titles, position 5 returns the name of folders.get(1).
		if (position > titles.length - 1) {
			return folders.get(position - titles.length).getFolderName();
		}
		return titles[position];
	}
	
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		this.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_folder_choose, null);
			viewHolder = new FolderChooseViewHolder();
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_folder_name);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_folder_img);
			viewHolder.selectView = (ImageView) convertView.findViewById(R.id.iv_folder_select);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FolderChooseViewHolder) convertView.getTag();
		}
		if (titles != null && titles.length > 0) {
			// Built-in rows take their own icon; every user folder row gets the same generic
			// folder icon.
			if(position <= titles.length-1) {
				viewHolder.titleView.setText(titles[position]);
				viewHolder.iconView.setImageResource(icons[position]);
			} else if(position > titles.length-1) {
				viewHolder.titleView.setText(folders.get(position-titles.length).getFolderName());
				viewHolder.iconView.setImageResource(R.mipmap.create_folder_icon);
			}
		}

		// The check mark is set in both branches, so a recycled row does not keep a stale mark.
		if (selectedPosition == position) {
			viewHolder.selectView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.selectView.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class FolderChooseViewHolder {
		public TextView titleView;
		public ImageView iconView;
		public ImageView selectView;
	}

}
