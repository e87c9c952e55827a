/*
 * Binds a list of ImportFileInfo entries to rows of two layouts, files and folders, with the item
 * view type kept in step with the layout choice so that recycled rows always fit. A file row gets
 * an icon picked from its lowercased extension and a checkbox. A folder row gets the
 * private-folder icon and a hidden checkbox. The adapter stores no selection itself: on each bind
 * it asks the SelectionListener for the box state and reports later changes back to it.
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

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.R;

import java.util.List;
import java.util.Locale;

/**
 * Local folders and files of the file manager. Files carry a checkbox whose state comes from the
 * SelectionListener; the row click of the list toggles it, so the box itself takes no touches.
 */
public class FileListAdapter extends BaseAdapter {

	private Context context;
	private List<ImportFileInfo> files;
	private LayoutInflater inflater;
	private SelectionListener selectionListener;

	public FileListAdapter(Context context, List<ImportFileInfo> files) {
		this.context = context;
		this.files = files;
		this.inflater = LayoutInflater.from(context);
	}

	public void setSelectionListener(SelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public ImportFileInfo getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id names a different entry once the list changes.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// 0 for files and 1 for folders, matching the two view types and the layout inflated in
		// getView. The list therefore only hands back a convertView of the same kind.
		return files.get(position).isFile() ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ImportFileInfo file = getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(file.isFile() ? R.layout.item_cloud_file : R.layout.item_cloud_folder,
					parent, false);
		}
		ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
		TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
		TextView countView = (TextView) convertView.findViewById(R.id.tv_count);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_selector);

		nameView.setText(file.getName());
		countView.setVisibility(View.GONE);
		// The old listener is removed before setChecked. Otherwise binding a recycled row would
		// report the new box state as a change to the file that row showed before.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setFocusable(false);
		// The box takes neither focus nor clicks, so touches reach the row instead.
		checkBox.setClickable(false);
		if (file.isFile()) {
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			// For "Report.PDF" the dot is at 6 and the suffix is "pdf". "README" gives "" and
			// "a.tar.gz" gives "gz". Locale.US keeps lowercasing free of locale-specific rules.
			String suffix = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
			iconView.setImageResource(CloudDiskIconUtils.getIconResId(suffix));
			checkBox.setVisibility(View.VISIBLE);
			// With no listener every file shows unchecked.
			checkBox.setChecked(selectionListener != null && selectionListener.isSelected(file));
			// The listener is attached after setChecked, so only later changes are reported, each
			// with this row's file.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (selectionListener != null) {
						selectionListener.onSelectionChanged(isChecked, file);
					}
				}
			});
		} else {
			iconView.setImageResource(R.drawable.ic_folder_private);
			checkBox.setVisibility(View.GONE);
		}
		return convertView;
	}

	public interface SelectionListener {
		boolean isSelected(ImportFileInfo file);

		void onSelectionChanged(boolean isSelected, ImportFileInfo file);
	}
}
