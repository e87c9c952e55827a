/*
 * Renders each Device as a list row with its name. The check image is visible only on the row
 * whose device equals the one ProjectorManager currently holds. Since Device equality is by ip, a
 * row is marked selected by ip alone, even if the name differs.
 */
package com.elnoren.mobile.projector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.List;

public class DeviceAdapter extends ArrayAdapter<Device> {

	private LayoutInflater inflater;
	
	public DeviceAdapter(Context context, List<Device> objects) {
		super(context, R.layout.item_device, objects);
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A new row is inflated and its views looked up once. Recycled rows reuse the ViewHolder
		// stored in their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_device, null);
			vh = new ViewHolder();
			vh.nameView = (TextView) convertView.findViewById(R.id.tvDevice);
			vh.selectedView = (ImageView) convertView.findViewById(R.id.ivSelected);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Device device = getItem(position);
		vh.nameView.setText(device.getPcname());
		if (device.equals(ProjectorManager.getInstance().getDevice())) {
			vh.selectedView.setVisibility(View.VISIBLE);
		} else {
			vh.selectedView.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView nameView;
		ImageView selectedView;
	}
}
