/*
 * Supplies six fixed repeat options as list rows, each with a label and a check icon. Labels are
 * read from string resources once in the constructor; getView reuses rows through a ViewHolder and
 * marks only the first row as checked.
 */
package com.elnoren.reminder.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.reminder.R;

/**
 * 重复选择适配器
 */
public class RepeatChooseAdapter extends BaseAdapter{

	private Context mContext;
	//标签
	private String[] repeatLabels;
	
	public RepeatChooseAdapter(Context context) {
		mContext = context;
		// The order of these six resource strings fixes each option's position, from never at 0 to
		// the yearly option at 5.
		repeatLabels = new String[]{
				mContext.getResources().getString(R.string.remind_never),
				mContext.getResources().getString(R.string.remind_everyday),
				mContext.getResources().getString(R.string.remind_one_week),
				mContext.getResources().getString(R.string.remind_two_weeks),
				mContext.getResources().getString(R.string.remind_one_mounth),
				mContext.getResources().getString(R.string.remind_one_year)};
	}
	
	@Override
	public int getCount() {
		return repeatLabels.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so labels are reachable only through the rows getView
		// builds.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates and caches the label and check icon only for new rows; reused rows get them
		// back from the tag.
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.item_repeat_choose, null);
			viewHolder = new ViewHolder();
			viewHolder.labelTv = (TextView) convertView.findViewById(R.id.tv_repeat);
			viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_repeat_choosed);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Only row 0 ever has its check icon set visible, and other rows hide it again, so a
		// recycled row 0 view does not keep it when used for another row.
		if(position == 0){
			viewHolder.checkIcon.setVisibility(View.VISIBLE);
		}else {
			viewHolder.checkIcon.setVisibility(View.GONE);
		}
		// The position indexes straight into repeatLabels, which is safe because getCount is that
		// array's length.
		viewHolder.labelTv.setText(repeatLabels[position]);
		return convertView;
	}

	private class ViewHolder{
		public TextView labelTv;
		public ImageView checkIcon;
	}
}
