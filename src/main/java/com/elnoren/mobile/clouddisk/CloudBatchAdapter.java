/*
 * Lists cloud disk files and folders with a checkbox on each row for choosing several at once. The
 * check state is not stored here: each bind asks the CheckListener whether the item is checked,
 * and each toggle is reported back to it. That listener therefore owns the selection and must be
 * set before the list is drawn. Files show a type icon or a thumbnail loaded from their URL, and
 * folders show a fixed folder icon.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;

import java.util.List;

public class CloudBatchAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Held by reference, so changes to the caller's list show after notifyDataSetChanged.
	 */
	private List<CloudDiskFile1> items;
	private LayoutInflater inflater;
	private CheckListener checkListener;
	
	public CloudBatchAdapter(Context context, List<CloudDiskFile1> items) {
		super();
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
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
		// Row position serves as the id, so ids shift when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CloudDiskFile1 item = (CloudDiskFile1) getItem(position);
		ItemViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cloud_batch_list_item, null);
			holder = new ItemViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_selector);
			holder.icon = (CircleImageView) convertView.findViewById(R.id.icon_file);
			holder.folderIcon = (ImageView) convertView.findViewById(R.id.icon_folder);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.countView = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		bindItem(holder, item);
		return convertView;
	}

	private void bindItem(ItemViewHolder holder, CloudDiskFile1 file) {
		
		holder.nameView.setText(file.getName());
		// Detaches the previous listener first, because a recycled row still carries the listener
		// of the file it showed before, and setChecked would otherwise report that old file.
		holder.checkBox.setOnCheckedChangeListener(null);

		boolean isChecked = checkListener.isItemChecked(file);
		holder.checkBox.setChecked(isChecked);
		holder.checkBox.setEnabled(true);
		holder.checkBox.setButtonDrawable(R.drawable.checkbox_group_member);
		// Captures the file of this bind, so each toggle reports the item the row currently shows.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkListener.onItemChecked(isChecked, file);
			}
		});
		if(file.isIsfile()) {
			holder.folderIcon.setVisibility(View.GONE);
			holder.countView.setVisibility(View.GONE);
			int iconType = CloudDiskIconUtils.getIconResId(context, file);
			int defaultIconId = iconType;
			// Images and videos try a thumbnail. With an empty thumbnail the type icon is set and
			// the loader is still given the empty URL, with that same icon as placeholder and
			// error image.
			if(CloudDiskFileUtils.isImage(file) || CloudDiskFileUtils.isVideo(file)){

				String thumbnail = file.getThumbnail();
				if(StringUtils3.isEmpty(thumbnail)){
					holder.icon.setImageResource(defaultIconId);
				}else{
					// Asks for a 100 by 100 thumbnail; the final 50 is a mode other than 1, so
					// the image is not cropped to a square.
					thumbnail = ActivityUtils.getThumbnailUrl(thumbnail, 100, 100, 50);
				}
				ActivityUtils.loadImage(context, thumbnail, holder.icon, defaultIconId, defaultIconId);

			} else {
				holder.icon.setImageResource(iconType);
			}
			holder.icon.setVisibility(View.VISIBLE);
		}else{
			// Folders hide the file icon and the item count and show the same folder image every
			// time.
			holder.folderIcon.setVisibility(View.VISIBLE);
			holder.icon.setVisibility(View.GONE);
			holder.folderIcon.setImageResource(R.drawable.ic_folder_private);
			holder.countView.setVisibility(View.GONE);
		}
	}

	public void setCheckListener(CheckListener listener) {
		this.checkListener = listener;
	}

	public interface CheckListener {
		public boolean isItemChecked(CloudDiskFile1 item);
		public void onItemChecked(boolean isChecked, CloudDiskFile1 item);
	}
	
	static class ItemViewHolder {
		public CheckBox checkBox;
		public CircleImageView icon;
		public ImageView folderIcon;
		public TextView nameView;
		public TextView countView;
	}

}
