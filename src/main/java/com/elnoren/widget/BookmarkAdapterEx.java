/*
 * Backs a bookmark list view with rows loaded from a BookmarkDao for one ssid, and lets the user
 * delete or retitle those rows in place. The constructor reads the bookmark rows into
 * mBookmarkList through getBookmark. getView then builds a fresh row for each position, themed by
 * the read mode and switched into edit form by the public isEditable and isTitleEditable flags,
 * which the owning popup flips. Deletes and title edits go to the DAO first and then to the
 * in-memory list. A single OnBookmarkChangedListener hears deletes through onDelete and full
 * reloads through refresh's onChange.
 */
package com.elnoren.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.dao.BookmarkDao;
import com.elnoren.document.BookmarkElement;
import com.elnoren.reader.R;
import com.elnoren.reader.notexml.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public class BookmarkAdapterEx extends BaseAdapter {
	public BitmapManager bitmapManager;
	private Context mContext;
	public BookmarkDao bookmarkMgr = null;
	private LayoutInflater mInflater;

	private int layoutResId;
	/**
	 * Held in the cursor order that getBookmark reads. It is filled in the constructor and
	 * reloaded by refresh, and the popup reads it directly by position when an item is clicked.
	 */
	public List<BookmarkElement> mBookmarkList;

	/**
	 * Both flags are read only in getView, so a change shows only after notifyDataSetChanged. A
	 * row gets a delete icon whenever isEditable is true, and gets an edit field in place of its
	 * title only when both flags are true.
	 */
	public boolean isEditable = false;
	public boolean isTitleEditable = true;
	private String ssid;
	/**
	 * A value of 1 selects the night colors and drawables in getView; every other value gives the
	 * normal theme.
	 */
	private int mReadMode = 0;
	private int nightModeTextColor, normalModeTextColor;

	public BookmarkAdapterEx() {
	}

	public BookmarkAdapterEx(Context context, int layoutResId, String ssid, BookmarkDao bookmarkMgr) {
		mContext = context;
		this.layoutResId = layoutResId;
		mInflater = LayoutInflater.from(context);
		this.ssid = ssid;
		this.bookmarkMgr = bookmarkMgr;
		// The list has to exist before getBookmark runs, because getBookmark appends to it without
		// creating it.
		mBookmarkList = new ArrayList<BookmarkElement>();
		getBookmark(this.ssid);
		nightModeTextColor=mContext.getResources().getColor(ResourceUtil.getResourceId(mContext,"color", "night_mode_text_color"));
		normalModeTextColor=mContext.getResources().getColor(ResourceUtil.getResourceId(mContext,"color", "read_set_text_color"));
	}

	private class ViewHolder {
		TextView textTitle, titleTv;

		EditText editTitle;

		TextView textRemark;

		ImageView icon;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final BookmarkElement mNote = mBookmarkList.get(position);
		// A new row is inflated on every call and the recycled view is ignored, so each row starts
		// from the layout's defaults before the theme and flags below are applied.
		view = mInflater.inflate(layoutResId, null);
		ViewHolder holder = new ViewHolder();
		holder.textTitle = (TextView) view.findViewById(ResourceUtil.getResourceId(parent.getContext(), "id", "textTitle"));
		holder.editTitle = (EditText) view.findViewById(ResourceUtil.getResourceId(parent.getContext(), "id", "editTitle"));

		holder.textTitle.setText(mNote.getbookmarkTitle());
		holder.editTitle.setText(mNote.getbookmarkTitle());
		holder.titleTv = (TextView) view.findViewById(R.id.note_tv_pageType);
		holder.editTitle.setVisibility(View.GONE);

		holder.textRemark = (TextView) view.findViewById(ResourceUtil.getResourceId(parent.getContext(), "id", "textRemark"));
		holder.icon = (ImageView) view.findViewById(ResourceUtil.getResourceId(parent.getContext(), "id", "imageDelete"));
		if (mReadMode == 1) {
			holder.textTitle.setTextColor(nightModeTextColor);
			holder.editTitle.setTextColor(nightModeTextColor);
			holder.titleTv.setTextColor(nightModeTextColor);
			holder.editTitle.setBackgroundResource(ResourceUtil.getResourceId(mContext, "drawable", "edit_text_night"));
			holder.textRemark.setTextColor(nightModeTextColor);
			holder.textRemark.setCompoundDrawablesWithIntrinsicBounds(ResourceUtil.getResourceId(mContext, "drawable", "contents_bookmark_night"), 0, 0, 0);
			holder.icon.setImageResource(ResourceUtil.getResourceId(mContext, "drawable", "edit_delete_night"));
		} else {
			holder.textTitle.setTextColor(normalModeTextColor);
			holder.editTitle.setTextColor(normalModeTextColor);
			holder.titleTv.setTextColor(normalModeTextColor);
			holder.editTitle.setBackgroundResource(ResourceUtil.getResourceId(mContext, "drawable", "edit_text_normal"));
			holder.textRemark.setTextColor(normalModeTextColor);
			holder.textRemark.setCompoundDrawablesWithIntrinsicBounds(ResourceUtil.getResourceId(mContext, "drawable", "contents_bookmark"), 0, 0, 0);
			holder.icon.setImageResource(ResourceUtil.getResourceId(mContext, "drawable", "edit_delete"));
		}
		// The update time is formatted to day precision and compared with today's date. If both
		// fall on the same calendar day, the fixed today label replaces the date. For example, an
		// update made earlier today prints the label, while one made yesterday prints its
		// yyyy-MM-dd date.
		String date = DateFormat.format("yyyy-MM-dd", mNote.getUpdateTime()).toString();
		String currentTime = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
		if (currentTime.equals(date)) {
			date = "今天";
		}

		holder.textRemark.setText(date);
		// Associate the ViewHolder with the List Item View Object

		view.setTag(holder);
		if (isEditable) {
			holder.icon.setVisibility(View.VISIBLE);
			if (isTitleEditable) {
				holder.textTitle.setVisibility(View.GONE);
				holder.editTitle.setVisibility(View.VISIBLE);
			}
		}
		holder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog dlg = new AlertDialog.Builder(mInflater.getContext()).setTitle(ResourceUtil.getResourceId(mContext, "string", "warning"))
						.setMessage(ResourceUtil.getResourceId(mContext, "string", "delete_bookmark_alert"))
						.setPositiveButton(ResourceUtil.getResourceId(mContext, "string", "yes"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The row's bookmark is captured when the row is built. The DAO
								// deletes by ssid and title, and only on success is that object
								// removed from the list and its page type and number passed to the
								// listener.
								BookmarkElement curElement = mNote;
								String ssId = curElement.getssId();
								String title = curElement.getbookmarkTitle();
								if (bookmarkMgr.deleteTitledBookmark(ssId, title)) {
									mBookmarkList.remove(curElement);
									notifyDataSetChanged();
									if (onBookmarkChangedListener != null) {
										onBookmarkChangedListener.onDelete(curElement.getPageType(), curElement.getPageNo());
									}
								} else {
									// delete failed, give a hint here
									Toast.makeText(mInflater.getContext(), ResourceUtil.getResourceId(mContext, "string", "delete_bookmark_fail"), Toast.LENGTH_SHORT)
											.show();
								}
							}
						}).setNegativeButton(ResourceUtil.getResourceId(mContext, "string", "no"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).show();

				// Registers the dialog with DialogManager's shared instance.
				DialogManager.getInstance().addDialog(dlg);

			}
		});

		holder.editTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Acts only when an edit field loses focus and the list still holds bookmarks.
				if (hasFocus || mBookmarkList == null || mBookmarkList.size() <= 0)
					return;

				String ssId = mNote.getssId();
				String sourceTitle = mNote.getbookmarkTitle();
				String destTitle = ((EditText) v).getText().toString();
				// An unchanged title skips the DAO. Otherwise the stored row is located by its old
				// title, so the in-memory title is replaced only after the update call, and later
				// lookups then use the new title.
				if (!destTitle.equals(sourceTitle)) {
					bookmarkMgr.updateBookmarkTitle(ssId, sourceTitle, destTitle);
					mNote.setbookmarkTitle(destTitle);
				}
			}
		});
		return view;
	}

	@Override
	public int getCount() {
		return mBookmarkList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position itself rather than a bookmark; callers read mBookmarkList to
		// get the element.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends every row of the DAO's cursor for ssId to mBookmarkList without clearing it first. A
	 * second call therefore repeats the entries unless the list is cleared beforehand, as refresh
	 * does.
	 */
	public void getBookmark(String ssId) {
		// Search and take the data in the bookmark database.
		Cursor cursor = bookmarkMgr.getBookmarks(ssId);

		boolean isFirst = cursor.moveToFirst();
		if (isFirst) {
			do {
				// Columns are read by index in this fixed order: ssid, title, page type, page
				// number, record, page words, creation time and update time.
				String mSsid = cursor.getString(0);
				String mTitle = cursor.getString(1);
				int pageType = cursor.getInt(2);
				int pageNo = cursor.getInt(3);
				String record = cursor.getString(4);
				String pageWords = cursor.getString(5);
				long create_time = cursor.getLong(6);
				long update_time = cursor.getLong(7);

				BookmarkElement bookmark = new BookmarkElement(mSsid, mTitle, pageType, pageNo, record, pageWords, create_time, update_time);
				mBookmarkList.add(bookmark);

			} while (cursor.moveToNext());
			// The cursor is closed on both branches, whether or not it held any rows.
			cursor.close();
		} else {
			cursor.close();
		}
	}

	/**
	 * Clears the list, reloads it from the DAO for the adapter's ssid and redraws it, then tells
	 * the listener through onChange.
	 */
	public void refresh() {
		mBookmarkList.clear();
		getBookmark(ssid);
		notifyDataSetChanged();
		if (this.onBookmarkChangedListener != null) {
			this.onBookmarkChangedListener.onChange();
		}
	}

	public void setBitmapManager(BitmapManager bitmapManager) {
		this.bitmapManager = bitmapManager;

	}

	/**
	 * Takes effect on the next getView and does not redraw rows by itself.
	 */
	public void setReadMode(int mode) {
		mReadMode = mode;
	}

	public int getNightModeTextColor() {
		return nightModeTextColor;
	}

	/**
	 * Colors set here replace the ones resolved in the constructor and apply only to rows built
	 * afterward.
	 */
	public void setNightModeTextColor(int nightModeTextColor) {
		this.nightModeTextColor = nightModeTextColor;
	}

	public int getNormalModeTextColor() {
		return normalModeTextColor;
	}

	public void setNormalModeTextColor(int normalModeTextColor) {
		this.normalModeTextColor = normalModeTextColor;
	}
	private OnBookmarkChangedListener onBookmarkChangedListener;

	/**
	 * Sets the single listener used for both onDelete and onChange. A later call replaces it, and
	 * null turns off both callbacks.
	 */
	public void setOnDeleteBookmarkListener(OnBookmarkChangedListener l) {
		this.onBookmarkChangedListener = l;
	}

	public interface OnBookmarkChangedListener {
		void onDelete(final int pageType, final int pageNumber);

		void onChange();
	}
}
