/*
 * Binds scan records to list rows and keeps the edit-mode selection as row positions. The activity
 * owns the items list and only passes it in; rows read it directly. Covers come from the image
 * loader's cache by the record's dxid path. deleteSelected gives each selected position to the
 * OnDeleteListener and leaves removing the items to the listener.
 */
package com.elnoren.mobile.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.cache.CachePaths;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.image.loader.ImageLoader2;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeSet;

/**
 * 扫描记录
 */
public class ScannedRecordsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ImageLoader2 imageLoader;
	private ArrayList<Map<String, Object>> items;
	private int layoutResId;
	private OnDeleteListener listener;
	private boolean selectionMode = false;
	
	/**
	 * A sorted set, so last() always gives the highest selected position.
	 */
	private TreeSet<Integer> selectedPositions = new TreeSet<Integer>();
	
	public ScannedRecordsAdapter(Context context, ArrayList<Map<String, Object>> items, int layoutId) {
		this.imageLoader = ImageLoader2.getInstance();
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.layoutResId = layoutId;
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
		// Every row reports id 0, so callers must go by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Rows are reused: the ViewHolder is built once per inflated view and stored as its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(layoutResId, null);
			holder.cover = (ImageView) convertView.findViewById(R.id.ivCover);
			holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.author = (TextView) convertView.findViewById(R.id.tvAuthor);
			holder.year = (TextView) convertView.findViewById(R.id.tvYear);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbSelector);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindView(holder, position);
		return convertView;
	}

	private void bindView(ViewHolder holder, int position) {
		// Guards against binding when the list has been emptied between layout and binding.
		if (items.size() > 0) {
			Map<String, Object> item = items.get(position);
			SearchResultInfo searchInfo = (SearchResultInfo) item.get("resultInfo");
			holder.title.setText(searchInfo.getTitle());
			holder.author.setText("作者："+searchInfo.getAuthor());
			holder.year.setText("ISBN："+searchInfo.getIsbn());
			
			String bookCoverPath = CachePaths.getResourceCoverPath(searchInfo.getDxid());
			// Only the cache is checked here; when the bitmap is missing the row shows a loading
			// background until a later refresh rebinds it.
			Bitmap bitmap = imageLoader.getBitmap(bookCoverPath);
			if (bitmap != null) {
				holder.cover.setImageBitmap(bitmap);
				holder.cover.setBackgroundResource(R.drawable.book_cover_bg);
			} else {
				holder.cover.setBackgroundResource(R.drawable.book_loading_cover);
				holder.cover.setImageDrawable(null);
			}
			if (isSelectionMode()) {
				holder.checkBox.setVisibility(View.VISIBLE);
				if (selectedPositions.contains(position)) {
					holder.checkBox.setChecked(true);
				} else {
					holder.checkBox.setChecked(false);
				}
			} else {
				// INVISIBLE rather than GONE keeps the row's layout the same in and out of edit
				// mode.
				holder.checkBox.setVisibility(View.INVISIBLE);
			}
		}
	}

	public boolean isSelectionMode() {
		return selectionMode;
	}
	
	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
		// Leaving selection mode drops all selected positions, so a later edit session starts
		// empty.
		if (!selectionMode) {
			selectedPositions.clear();
		}
	}

	public void toggleSelection(int position) {
		if (selectedPositions.contains(position)) {
			selectedPositions.remove(position);
		} else {
			selectedPositions.add(position);
		}
		notifyDataSetChanged();
	}

	public void deleteSelected() {
		if (selectedPositions.isEmpty())	return;
		while (!selectedPositions.isEmpty()) {
			// Goes from the highest position down, for example selections {1, 4} report 4 then 1.
			// Each position is removed even when no listener is set, so the loop always empties
			// the set.
			int position = selectedPositions.last();
			if (listener != null) {
				listener.onDelete(position);
			}
			selectedPositions.remove(position);
		}
	}

	public boolean isSelectionEmpty() {
		return selectedPositions.isEmpty();
	}
	
	/**
	 * Receives one position per selected row, from highest to lowest.
	 */
	public static interface OnDeleteListener {
		void onDelete(int position);
	}
	
	public void setOnDeleteListener(OnDeleteListener listener) {
		this.listener = listener;
	}

	/**
	 * 内部类，保存控件与显示数据的关联
	 */
	public final class ViewHolder {
		public ImageView cover;
		public TextView title;
		public TextView author;
		public TextView year;
		public CheckBox checkBox;
	}
	
}
