/*
 * Backs a list view of importable files and folders, binding each ImportFileInfo to a recycled row
 * and tracking which files the user has picked. The selection is a HashSet held by the adapter:
 * toggleSelection changes it and redraws, and getView reads it to set each checkbox. Folders show
 * an arrow and no checkbox; imported files show a state label in place of the checkbox. The
 * layout, view ids and drawables are looked up by name through ResourceUtil.
 */
package com.elnoren.bookshelf.imports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImportFileAdapter extends BaseAdapter {
	private static final String tag = "System.out";

	/**
	 * The caller's list is held by reference, so its later changes appear after
	 * notifyDataSetChanged.
	 */
	private List<ImportFileInfo> fileInfos;
	/**
	 * Membership relies on the equals and hashCode of ImportFileInfo.
	 */
	private Set<ImportFileInfo> selectedFiles;
	private LayoutInflater inflater;
	private Context context;

	public ImportFileAdapter(Context context, List<ImportFileInfo> fileInfos) {
		this.context = context;
		this.fileInfos = fileInfos;
		inflater = LayoutInflater.from(context);
		selectedFiles = new HashSet<ImportFileInfo>();
	}

	@Override
	public int getCount() {
		return fileInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return fileInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is offered; its child views are cached in a
		// ViewHolder stored as the tag, so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(ResourceUtil.getResourceId(
					context, "layout", "add_book_local_item"), null);
			holder.checkBox = (CheckBox) convertView.findViewById(ResourceUtil.getResourceId(context,
					"id", "cbSelector"));
			holder.icon = (ImageView) convertView.findViewById(ResourceUtil
					.getResourceId(context, "id", "ivIcon"));
			
			holder.fileName = (TextView) convertView.findViewById(ResourceUtil
					.getResourceId(context, "id", "tvFileName"));
			holder.rightArrow = (ImageView) convertView.findViewById(ResourceUtil
					.getResourceId(context, "id", "ivRightArrow"));
			holder.stateText = (TextView) convertView.findViewById(ResourceUtil
					.getResourceId(context, "id", "tvState")); 
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (fileInfos != null && fileInfos.get(position) != null) {
			ImportFileInfo fileInfo = fileInfos.get(position);
			holder.fileName.setText(fileInfo.getName());
			// Both branches set the visibility of every child view, because a recycled row may
			// still show the state of a different item.
			if (fileInfo.isDirectory()) {
				holder.checkBox.setVisibility(View.INVISIBLE);
				holder.rightArrow.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(ResourceUtil.getResourceId(context, "drawable", "folder_icon"));
				holder.stateText.setVisibility(View.INVISIBLE);
			} else {
				holder.rightArrow.setVisibility(View.INVISIBLE);
				holder.icon.setImageResource(ResourceUtil.getResourceId(context, "drawable", "file_icon"));
				if (selectedFiles.contains(fileInfo)) {
					holder.checkBox.setChecked(true);
				} else {
					holder.checkBox.setChecked(false);
				}
				// An imported file hides its checkbox behind the state label, even if the file is
				// still in the selection set.
				if(fileInfo.isImported()) {
					holder.stateText.setVisibility(View.VISIBLE);
					holder.checkBox.setVisibility(View.INVISIBLE);
				} else {
					holder.stateText.setVisibility(View.INVISIBLE);
					holder.checkBox.setVisibility(View.VISIBLE);
				}
			}
		}

		return convertView;
	}

	private static final DecimalFormat sizeFormat = new DecimalFormat("#,##0.00");

	/**
	 * Divides by 1024 until the value drops below 1024 or the unit reaches T; for example 1536
	 * becomes 1.5 after one step and formats as "1.50K", while 0 stays "0.00B".
	 */
	private String formatSize(long size) {
		String units[] = new String[] { "B", "K",
				"M", "G", "T" };
		int i = 0;
		float n = size;
		for (; i < units.length - 1 && n >= 1024; i++)
			n /= 1024;
		return sizeFormat.format(n) + units[i];
	}

	/**
	 * Removes the file if it is present and adds it otherwise, then redraws so that the checkboxes
	 * follow the set.
	 */
	public void toggleSelection(ImportFileInfo selectedFile) {
		if (selectedFiles.contains(selectedFile)) {
			selectedFiles.remove(selectedFile);
		} else {
			selectedFiles.add(selectedFile);
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the adapter's own set, so callers see later toggles and any change they make alters
	 * the selection.
	 */
	public Set<ImportFileInfo> getSelectedFiles() {
		return selectedFiles;
	}

	public int getSelectedCount() {
		return selectedFiles.size();
	}

	/**
	 * Does not call notifyDataSetChanged, so rows keep their checked look until the next redraw.
	 */
	public void clearSelection() {
		selectedFiles.clear();
	}

	public final class ViewHolder {
		public CheckBox checkBox;
		public ImageView icon;
		public TextView fileName;
		public ImageView rightArrow;
		public TextView stateText;
	}
}
