/*
 * Lists user name strings, marking the row at selectedPos with a selected divider drawable and
 * every other row with the normal one. Each getView call inflates a new row and ignores
 * convertView. getItem returns the position rather than the name.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;

import java.util.ArrayList;

public class PdgSharedUsersAdapter extends ArrayAdapter {
	
	private ArrayList<String> mUserList;
	private LayoutInflater mInflater;
	/**
	 * -1 means no row is selected, since positions start at 0.
	 */
	private int selectedPos = -1;
	private Context mContext;
	
	public PdgSharedUsersAdapter(Context context, int textViewResourceId,
			ArrayList<String> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mUserList = objects;
	}
	
	@Override
	public int getCount() {
		// Counts the list given to the constructor.
		return mUserList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mInflater
				.inflate(
						ResourceUtil.getResourceId(mContext, "layout",
								"pdg_note_user_list_item"), null);
		ViewHolder holder = new ViewHolder();
		holder.text = (TextView) view.findViewById(ResourceUtil.getResourceId(
				mContext, "id", "tvNoteUsers"));
		holder.ivRightDivideLine = (ImageView) view.findViewById(ResourceUtil.getResourceId(
				mContext, "id", "ivRightDivideLine"));
		view.setTag(holder);
		holder.text.setText(mUserList.get(position));
		if(selectedPos == position) {
			holder.ivRightDivideLine.setBackgroundResource(ResourceUtil.getResourceId(mContext, 
					"drawable", "read_pdg_note_vertical_line_selected"));
		} else {
			holder.ivRightDivideLine.setBackgroundResource(ResourceUtil.getResourceId(mContext, 
					"drawable", "read_pdg_note_vertical_line_normal"));
		}
		return view;
	}
	
	private class ViewHolder {
		TextView text;
		ImageView ivRightDivideLine;
	}
	
	public int getSelectedPos() {
		return selectedPos;
	}

	public void setSelectedPos(int selectedPos) {
		// Does not redraw; call notifyDataSetChanged for the highlight to move.
		this.selectedPos = selectedPos;
	}
}
