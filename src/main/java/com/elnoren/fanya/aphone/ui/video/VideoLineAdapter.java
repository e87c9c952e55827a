/*
 * Feeds a dropdown of video line labels taken from the list given at construction. The closed view
 * shows only the label and hides the check button. Each dropdown row shows its label and shows the
 * check button only on the row at selectedPosition. selectedPosition starts at the first row and
 * changes only through setSelectedPosition.
 */
package com.elnoren.fanya.aphone.ui.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.List;

/**
 * 视频线路选择下拉列表的适配器
 */
public class VideoLineAdapter extends BaseAdapter {

	/**
	 * Returns the label string itself, so this gives the same value as getLabel.
	 */
	@Override
	public Object getItem(int position) {
		return getLabel(position);
	}

	private List<String> items;
	private Context context;
	private int selectedPosition = 0;

	public VideoLineAdapter(Context context, List<String> items){
		this.context = context;
		this.items = items;
	}

	public void setSelectedPosition(int selectedPosition){
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter shows no rows instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getLabel(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_video_line, null);
		}

		TextView tvLabel = (TextView)convertView.findViewById(R.id.tv_video_line_name);
		Button imgCheck = (Button)convertView.findViewById(R.id.btn_sel);

		tvLabel.setText(getLabel(position));

		imgCheck.setVisibility(View.GONE);

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_video_line, null);
		}

		TextView tvLabel = (TextView)convertView.findViewById(R.id.tv_video_line_name);
		Button imgCheck = (Button)convertView.findViewById(R.id.btn_sel);

		tvLabel.setText(getLabel(position));

		// Rows that are not selected use INVISIBLE rather than GONE, so the button keeps its space
		// in every row.
		if(selectedPosition == position){
			imgCheck.setVisibility(View.VISIBLE);
		}else{
			imgCheck.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public int getSelectedPosition(){
	    return selectedPosition;
    }
}
