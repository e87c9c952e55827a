/*
 * Binds CloudDiskFile folders to one shared row layout: folder icon, name and a "next" button.
 * Whether a row is dimmed and whether its button shows are asked of the FolderActionListener again
 * on every bind. The answers are not cached, so a notifyDataSetChanged picks up new answers.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.List;

/**
 * Cloud folders to copy or move files into. A folder the FolderActionListener calls openable gets
 * a "next" button that opens it; one that is not selectable is shown dimmed. Picking a row is
 * left to the list's item click listener.
 */
public class FolderAdapter extends BaseAdapter {

	private List<CloudDiskFile> folders;
	private LayoutInflater inflater;
	private FolderActionListener folderActionListener;

	public FolderAdapter(Context context, List<CloudDiskFile> folders) {
		this.folders = folders;
		this.inflater = LayoutInflater.from(context);
	}

	public void setFolderActionListener(FolderActionListener folderActionListener) {
		this.folderActionListener = folderActionListener;
	}

	@Override
	public int getCount() {
		return folders.size();
	}

	@Override
	public CloudDiskFile getItem(int position) {
		return folders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.move_folder_item_layout, parent, false);
		}
		final CloudDiskFile folder = getItem(position);
		ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
		TextView nameView = (TextView) convertView.findViewById(R.id.tvName);
		Button nextButton = (Button) convertView.findViewById(R.id.btnNext);
		// The top label of this layout is hidden in every row.
		convertView.findViewById(R.id.tv_top).setVisibility(View.GONE);

		iconView.setImageResource(R.drawable.ic_folder_private);
		nameView.setText(folder.getName());

		// With no listener every folder counts as selectable and is drawn fully opaque. Only the
		// alpha changes here, so a dimmed row still reaches the item click listener.
		boolean selectable = folderActionListener == null || folderActionListener.isSelectable(folder);
		convertView.setAlpha(selectable ? 1f : 0.5f);

		// A focusable button inside a list row keeps the row from receiving item clicks, so focus
		// is turned off.
		nextButton.setFocusable(false);
		if (folderActionListener != null && folderActionListener.isOpenable(folder)) {
			nextButton.setVisibility(View.VISIBLE);
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each bind captures its own folder, so a recycled row opens the folder it
					// shows now.
					folderActionListener.onOpenFolder(folder);
				}
			});
		} else {
			nextButton.setVisibility(View.GONE);
			// The handler is cleared as well, so a hidden button in a recycled row keeps no link
			// to an earlier folder.
			nextButton.setOnClickListener(null);
		}
		return convertView;
	}

	public interface FolderActionListener {
		void onOpenFolder(CloudDiskFile folder);

		boolean isSelectable(CloudDiskFile folder);

		boolean isOpenable(CloudDiskFile folder);
	}
}
