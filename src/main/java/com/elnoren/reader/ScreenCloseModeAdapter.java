/*
 * Supplies one list row per entry of a string array resource, which is looked up by name when the
 * adapter is built. Each row shows its label and a check icon, and the icon is visible only on the
 * row whose position equals selectedIndex. A readMode of 1 switches the text colour and the icon
 * to night variants. The setters only store values, so rows change the next time they are bound,
 * for example after notifyDataSetChanged.
 */
package com.elnoren.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;

public class ScreenCloseModeAdapter extends BaseAdapter {
	private String[] closeModes;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * -1 matches no position, so no row shows the icon until a selection is set.
	 */
	private int selectedIndex = -1;
	private int readMode = 0;

	public ScreenCloseModeAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.closeModes = context.getResources().getStringArray(
				ResourceUtil.getResourceId(context, "array",
						"screen_close_mode"));
	}

	public int getCount() {
		return closeModes.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps its child views in its tag, so findViewById runs only once for each
		// row view.
		if (convertView == null) {
			convertView = inflater.inflate(ResourceUtil.getResourceId(context,
					"layout", "screen_close_mode_list_item"), null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(ResourceUtil
					.getResourceId(context, "id", "text"));
			holder.selectIcon = (ImageView) convertView
					.findViewById(ResourceUtil.getResourceId(context, "id",
							"iv_select"));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		int texColor = context.getResources().getColor(
				ResourceUtil.getResourceId(context, "color",
						"read_set_text_color"));
		if (readMode == 1) {
			texColor = context.getResources().getColor(
					ResourceUtil.getResourceId(context, "color",
							"night_mode_text_color"));
		}
		holder.title.setTextColor(texColor);
		holder.title.setText(closeModes[position]);
		holder.selectIcon.setImageResource(ResourceUtil.getResourceId(context,
				"drawable", "pm_sel"));
		// The icon is reset to the day image and hidden on every bind, because a recycled row may
		// still show the visible or night icon of the row it held before.
		holder.selectIcon.setVisibility(View.INVISIBLE);
		if (position == selectedIndex) {
			if (this.readMode == 1) {
				holder.selectIcon.setImageResource(ResourceUtil
						.getResourceId(context, "drawable", "pm_sel_night"));
			}
			holder.selectIcon.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		ImageView selectIcon;
	}

	/**
	 * @param selectedIndex
	 *            the selectedIndex to set
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
	 * @param readMode
	 *            the readMode to set
	 */
	public void setReadMode(int readMode) {
		this.readMode = readMode;
	}

}
