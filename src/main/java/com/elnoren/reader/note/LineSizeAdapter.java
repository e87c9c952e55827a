/*
 * Feeds a list of line-width choices into a list view, one row per entry. Each row shows a brown
 * bar whose minimum height equals the width, and a label such as "3 px". Rows are reused through a
 * holder stored as the view's tag, so the layout is inflated and its children looked up only when
 * a row is first created.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;

import java.util.List;
import java.util.Map;

public class LineSizeAdapter extends BaseAdapter {


	/**
	 * Each map must carry an Integer under "lineSize". The list is kept by reference, not copied.
	 */
	private List<Map<String, Object>> pages;
	private Context context;
	private LayoutInflater inflater;


	public LineSizeAdapter(Context context, List<Map<String, Object>> pages) {
		this.context = context;
		this.pages = pages;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return pages.size();
	}

	public Object getItem(int position) {
		return pages.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup arg2) {
		final LineSizeHolder holder;
		// A null convertView means a new row: inflate it and cache its children in a holder.
		// Otherwise reuse the holder cached on the recycled row.
		if (convertView == null) {
			holder = new LineSizeHolder();
			convertView = inflater.inflate(ResourceUtil.getResourceId(context,"layout","book_note_line_size_list_item"),
					null);
			holder.lineView = (ImageView) convertView.findViewById(
					ResourceUtil.getResourceId(context,"id","note_iv_line_size"));
			holder.sizeText = (TextView) convertView.findViewById(
					ResourceUtil.getResourceId(context,"id","note_tv_line_size"));
			convertView.setTag(holder);
		} else {
			holder = (LineSizeHolder) convertView.getTag();
		}
		
		// The cast unboxes the value, so a missing "lineSize" key throws NullPointerException.
		int lineSize = (Integer)pages.get(position).get("lineSize");
		int color = context.getResources().getColor(ResourceUtil.getResourceId(context,"color","saddle_brown"));
		holder.lineView.setBackgroundColor(color);
        // the preview bar is as tall as the line width
        holder.lineView.setMinimumHeight(lineSize);
        holder.sizeText.setText(lineSize + " px");
		return convertView;
	}

	public final class LineSizeHolder {
		public ImageView lineView;
		public TextView sizeText;
	}

}
