/*
 * Lists play-history records and lets the user mark rows for deletion. Records are appended with
 * addRecord and drawn by getView, which reuses row views through a ViewHolder and fills them in
 * bindView, taking each cover from an image cache or loading it over the network. Edit mode and
 * the set of selected positions are shared state: changing either redraws the list, and every
 * bound row reports the current selection count to the listener. Deletion goes through
 * confirmDelete, whose dialog calls deleteAll or deleteSelected, and both remove records from the
 * store and from the list.
 */
package com.elnoren.mobile.opencourse.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.elnoren.video.database.PlayRecordDao;
import com.elnoren.video.document.VideoPlayRecordInfo;
import com.gartetor.cache.CachePaths;
import com.gartetor.util.ActivityUtils;
import com.gartetor.image.loader.ImageLoadListener;
import com.gartetor.image.loader.ImageLoader2;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class PlayRecordAdapter extends BaseAdapter {
	public static interface OnSelectionChangedListener {

		/**
		 * called after selection changed
		 * 
		 * @param currentCount
		 *            current selected count, -1 for display edit mode
		 */
		public void onSelectionCountChanged(int currentCount);
	}

	public static final String PLACEHOLDER = null;

	class ViewHolder {
		public ImageView cover;
		public TextView title;
		public TextView name;
		public TextView time;
		public CheckBox selector;
	}

	private List<VideoPlayRecordInfo> records;
	private ImageLoader2 imageLoader;
	private Context context;
	private boolean editMode;

	/**
	 * Row positions marked for deletion, kept sorted so deleteSelected can take the highest one
	 * first.
	 */
	private TreeSet<Integer> selectedPositions;

	private OnSelectionChangedListener listener;

	public PlayRecordAdapter(Context context) {
		this.context = context;
		records = new ArrayList<VideoPlayRecordInfo>();
		imageLoader = ImageLoader2.getInstance();
		if (selectedPositions == null) {
			selectedPositions = new TreeSet<Integer>();
		}
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int idx) {
		return records.get(idx);
	}

	@Override
	public long getItemId(int idx) {
		return idx;
	}

	public void addRecord(VideoPlayRecordInfo recordInfo) {
		records.add(recordInfo);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder = null;
		// A null convertView means a new row: the layout is inflated once and its child views are
		// kept in the tag, so recycled rows skip the lookups.
		if (v == null) {
			holder = new ViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.item_opencourse_record, null);
			holder.cover = (ImageView) v.findViewById(R.id.ivCover);
			holder.title = (TextView) v.findViewById(R.id.tvTitle);
			holder.name = (TextView) v.findViewById(R.id.tvName);
			holder.time = (TextView) v.findViewById(R.id.tvTime);
			holder.selector = (CheckBox) v.findViewById(R.id.cbSelector);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		bindView(holder, pos);
		return v;
	}

	private void bindView(final ViewHolder holder, final int pos) {
		if (records.size() <= 0) {
			return;
		}
		VideoPlayRecordInfo record = records.get(pos);
		holder.title.setText(record.getName());
		// The episode is shown one higher than stored, so an index of 0 is labelled 1, followed by
		// the video name.
		holder.name.setText("第" + (record.getVideoEpisode() + 1) + "讲" + "   " + record.getVideoName());
		// Play length is in milliseconds; 125000 ms gives secs 125, so the played-time format
		// string gets 2 minutes and 5 seconds.
		int secs = record.getPlayLength() / 1000;
		int minute = secs / 60;
		int second = secs % 60;

		String playtime = context.getResources().getString(R.string.video_played_time);
		holder.time.setText(String.format(playtime, minute, second));

		// The tag records which cover URL this row now wants, so a late download for a record the
		// row no longer shows can be told apart in the callback.
		holder.cover.setTag(record.getVideoCover());
		final String imagePath = CachePaths.getImagePath(record.getVideoCover());
		Bitmap bitmap = imageLoader.getCachedBitmap(imagePath);
		if (bitmap != null) {
			holder.cover.setImageBitmap(bitmap);
		} else {
			holder.cover.setImageDrawable(null); // not the cover of the record the reused row showed
			imageLoader.loadImage(record.getVideoCover(), new ImageLoadListener() {
				@Override
				public void onComplete(String imageUrl, View view, Bitmap bitmap) {
					// Only a download whose URL still matches the row's tag is shown, and it is
					// then written to the cache path so the next bind finds it with
					// getCachedBitmap.
					if (bitmap != null && imageUrl.equals(holder.cover.getTag())) {
						holder.cover.setImageBitmap(bitmap);
						ActivityUtils.saveBitmap(bitmap, imagePath);
					}
				}
			});

		}
		if (editMode) {
			holder.selector.setVisibility(View.VISIBLE);
		} else {
			holder.selector.setVisibility(View.GONE);
		}

		if (selectedPositions.contains(pos)) {
			holder.selector.setChecked(true);
		} else {
			holder.selector.setChecked(false);
		}

		// Sent on every bind, so the listener hears the selection count after each redraw and not
		// only when a selection changes.
		if (listener != null) {
			listener.onSelectionCountChanged(selectedPositions.size());
		}
	}

	public void setEditMode(boolean value) {
		editMode = value;

		// Leaving edit mode drops every selection; entering it reports -1 first, and the redraw
		// then reports the current count through bindView.
		if (!editMode) {
			selectedPositions.clear();
		} else {
			if (listener != null) {
				listener.onSelectionCountChanged(-1);
			}
		}

		notifyDataSetChanged();
	}

	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * A position is added if absent and removed if present, then the list redraws to show the new
	 * check state and report the count.
	 */
	public void toggleSelection(int position) {
		if (!selectedPositions.contains(position)) {
			selectedPositions.add(position);
		} else {
			selectedPositions.remove(position);
		}
		notifyDataSetChanged();
	}

	public List<VideoPlayRecordInfo> getRecords() {
		return records;
	}

	public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
		this.listener = listener;
	}

	public void deleteSelected() {
		if (selectedPositions != null && selectedPositions.size() > 0) {
			// remove from the highest position down so lower indices stay valid
			while (!selectedPositions.isEmpty()) {
				// With positions {1, 3}, row 3 goes first; removing row 1 first would shift the
				// record at 3 down to 2, so position 3 would name the wrong record or run past the
				// end.
				int lastPosition = selectedPositions.last();
				PlayRecordDao mPlayRecordDao = PlayRecordDao.getInstance(context);
				mPlayRecordDao.deleteBySeriesId(records.get(lastPosition).getSeriesId());
				records.remove(lastPosition);
				selectedPositions.remove(lastPosition);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Does nothing when the list is empty; otherwise clears every stored record and the list.
	 */
	public void deleteAll() {
		if (records.size() > 0) {
			PlayRecordDao.getInstance(context).deleteAll();
			records.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns without a dialog when there is nothing to delete; otherwise asks first, with the
	 * selected count in the message for a partial delete, and runs the matching delete only from
	 * the positive button. The negative button has no listener and just closes the dialog.
	 */
	public void confirmDelete(final boolean all) {
		String deleteText;
		if (all) {
			if (records.size() <= 0) {
				return;
			}
			deleteText = context.getString(R.string.sure_to_delete_all_records);
		} else {
			if (selectedPositions.size() <= 0) {
				return;
			}
			deleteText = context.getString(R.string.sure_to_delete_record, selectedPositions.size());
		}

		AlertDialog dialog = new AlertDialog.Builder(context).setMessage(deleteText)
				.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (all) {
							deleteAll();
						} else {
							deleteSelected();
						}
					}
				}).setNegativeButton(context.getString(R.string.no), null).create();

		// A system alert window lets the dialog show with a non-activity context (it needs the
		// overlay permission; an activity's own window does not).
		if (!(context instanceof Activity)) {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		dialog.show();
		DialogManager.getInstance().register(dialog);
	}
}
