/*
 * Loads every bookmark of one book, keyed by the ssid given to the constructor, from the
 * BookmarkDao cursor into the inherited mBookmarkList. It sorts the list by page type and then
 * page number, and binds each entry to a row showing a page type label, a date and the page
 * number. The inherited isEditable flag decides on each bind whether the delete icon shows. A
 * confirmed delete goes through the DAO first and only then drops the entry from the list. refresh
 * rebuilds the list from the DAO, and both deletes and refreshes are reported to one optional
 * OnBookmarkChangedListener.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.dao.BookmarkDao;
import com.elnoren.document.BookmarkElement;
import com.elnoren.reader.bookreader.BookReader;
import com.elnoren.reader.bookreader.BookReaderCallback;
import com.elnoren.readerex.phone.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PdgBookmarkAdapterEx extends BookmarkAdapterEx {
	private Context mContext;
	private BookReaderCallback readerListener;
	private BookReader mBookReaderInfo;
	private LayoutInflater mInflater;
	private String ssid;
	private int layoutResId;
	private OnBookmarkChangedListener onBookmarkChangedListener;
	
	// 1 表示夜间模式
	private int mReadMode = 0;
	private int nightModeTextColor;
	private int normalModeTextColor;

	/**
	 * Assigns none of the fields declared here, so no bookmarks are loaded and both colours stay 0
	 * until set.
	 */
	public PdgBookmarkAdapterEx() {
	}
	/**
	 * 构造函数
	 *
	 * @param context - 需实现 BookReaderCallback
	 * @param layoutResId - 布局文件id
	 * @param ssId
	 * @param bookmarkMgr
	 */
	public PdgBookmarkAdapterEx(Context context, int layoutResId, String ssId, BookmarkDao bookmarkMgr) {
		mContext = context;
		// Throws ClassCastException unless the context implements BookReaderCallback.
		readerListener = (BookReaderCallback) mContext;
		mBookReaderInfo = readerListener.getBookReaderInfo();
		this.layoutResId = layoutResId;
		mInflater = LayoutInflater.from(context);
		ssid = ssId;
		// Must be assigned before getBookmark below, which reads from bookmarkMgr.
		this.bookmarkMgr = bookmarkMgr;
		
		mBookmarkList = new ArrayList<BookmarkElement>();
		getBookmark(ssid);
		
		// Defaults that the colour setters can replace; a new colour applies from the next row
		// bind.
		nightModeTextColor = mContext.getResources().getColor(R.color.night_mode_text_color);
		normalModeTextColor = mContext.getResources().getColor(R.color.read_set_text_color);
	}

	public int getCount() {
		return mBookmarkList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public Object getItem(int position) {
		// Returns the position itself, boxed, not the bookmark; callers read entries through
		// mBookmarkList.
		return position;
	}


	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(layoutResId, null);
			holder = new ViewHolder();

			/* Set holders components */
			holder.tvPageType = (TextView)convertView.findViewById(ResourceUtil.getResourceId(mContext, "id", "note_tv_pageType"));
			holder.note_tv_time = (TextView)convertView.findViewById(ResourceUtil.getResourceId(mContext, "id", "note_tv_time"));
			holder.tvPageNum = (TextView)convertView.findViewById(ResourceUtil.getResourceId(mContext, "id", "note_tv_pageNum"));
			holder.ivDel = (ImageView)convertView.findViewById(ResourceUtil.getResourceId(mContext, "id", "imageDelete"));

			/* Put holder on Tag */
			convertView.setTag(holder);
		}
		else {
			/* Get holder from tag */
			holder = (ViewHolder)convertView.getTag();
		}

		/* Get current item */
		final BookmarkElement item = mBookmarkList.get(position);

		int pageType = item.getPageType();
		int pageNum = item.getPageNo();
		long datetime = item.getUpdateTime();
		// The DAO name loses one trailing page character only when it is longer than two
		// characters: a three-character name ending in it becomes two characters, and a
		// two-character one stays unchanged.
		String strPageType = bookmarkMgr.getPageTypeName(pageType);
		// 删除末尾的“页”字
		if (strPageType.length() > 2 && strPageType.endsWith("页"))
			strPageType = strPageType.substring(0, strPageType.length() - 1);

		// A read mode of 1 selects the night colour; any other value uses the normal colour.
		if (mReadMode == 1) {
			holder.tvPageType.setTextColor(nightModeTextColor);
		} else {
			holder.tvPageType.setTextColor(normalModeTextColor);
		}
		/* Set item page type */
		holder.tvPageType.setText(strPageType);
		/* Set item time */
		String sDate = DateFormat.format("yyyy-MM-dd", datetime).toString();
		// Both times are reduced to yyyy-MM-dd strings, so an update made earlier on the current
		// day shows the word for today, while one from yesterday shows its date.
		String sCurTime = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
		if (sCurTime.equals(sDate))
			sDate = "今天";
		holder.note_tv_time.setText(sDate);
		/* Set item page number */
		holder.tvPageNum.setText(String.valueOf(pageNum));
		// isEditable is read only here, so a caller that toggles it must call notifyDataSetChanged
		// for visible rows to change.
		if (isEditable)
			holder.ivDel.setVisibility(View.VISIBLE);
		else
			holder.ivDel.setVisibility(View.GONE);
		
		/* Set delete onclick listener */
		holder.ivDel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog dlg = new AlertDialog.Builder(mInflater.getContext())
					.setTitle(ResourceUtil.getResourceId(mContext, "string", "warning"))
					.setMessage(ResourceUtil.getResourceId(mContext, "string", "delete_bookmark_alert"))
					.setPositiveButton(ResourceUtil.getResourceId(mContext, "string", "yes"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Uses the element captured when the row was bound, so a change to
							// the list while the dialog is open does not alter the target.
							BookmarkElement bm = item;
							String ssid = bm.getssId();
							bm.getbookmarkTitle();
							/* delete bookmark */
							if (bookmarkMgr.deletePageBookmark(ssid, bm.pageType, bm.pageNo)) {
								mBookmarkList.remove(bm);
								notifyDataSetChanged();
								if (onBookmarkChangedListener != null)
									onBookmarkChangedListener.onDelete(bm.getPageType(), bm.getPageNo());
							}
							else {
								// On failure the list stays as it is and only a short toast
								// appears.
								Toast.makeText(mInflater.getContext(), ResourceUtil.getResourceId(mContext, "string", "delete_bookmark_fail"),Toast.LENGTH_SHORT).show();
							}
							
						}
					})
					.setNegativeButton(ResourceUtil.getResourceId(mContext, "string", "no"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Nothing.
						}
					}).show();
				DialogManager.getInstance().showDialog(dlg);			
			}
		});

		return convertView;
	}
	
	// 按页码排序
	Comparator<BookmarkElement> comp = new Comparator<BookmarkElement>() {
		@Override
		public int compare(BookmarkElement lhs, BookmarkElement rhs) {
			if(lhs.getPageType() == rhs.getPageType())
				return lhs.getPageNo() - rhs.getPageNo();
			else
				return lhs.getPageType() - rhs.getPageType();
		}
	};

	/**
	 * Reads columns by index: 0 ssid, 1 title, 2 page type, 3 page number, 4 record, 5 note, 6
	 * create time, 7 update time, so the DAO query must return them in that order. Rows are
	 * appended to the existing list, and the cursor is closed on both branches, including an empty
	 * result.
	 */
	public void getBookmark(String _ssid) {
		Cursor cursor = bookmarkMgr.getBookmarks(_ssid);
		if (cursor.moveToFirst()) {
			do {
				String ssId = cursor.getString(0);
				String bookmarkTitle = cursor.getString(1);
				int pageType = cursor.getInt(2);
				int pageNo = cursor.getInt(3);
				String record = cursor.getString(4);
				String note = cursor.getString(5);
				long createTime = cursor.getLong(6);
				long updateTime = cursor.getLong(7);

				BookmarkElement bookmark = new BookmarkElement(
						ssId,
						bookmarkTitle,
						pageType,
						pageNo,
						record,
						note,
						createTime,
						updateTime);
				mBookmarkList.add(bookmark);

			} while (cursor.moveToNext());
			cursor.close();
		} else {
			cursor.close();
		}

		Collections.sort(mBookmarkList, comp);
	}

	@Override
	public void refresh() {
		// Cleared first because getBookmark appends, which would otherwise duplicate every
		// bookmark.
		mBookmarkList.clear();
		getBookmark(ssid);
		notifyDataSetChanged();
		if (onBookmarkChangedListener != null)
			onBookmarkChangedListener.onChange();
	}
	
	/**
	 * 设置阅读模式
	 * @param readModel
	 */
	public void setReadMode(int readModel) {
		// Does not redraw; the new mode takes effect when rows are next bound.
		this.mReadMode = readModel;
	}
	
	/**
	 * 获得夜间模式下字体颜色
	 * @return
	 */
	public int getNightModeTextColor() {
		return nightModeTextColor;
	}

	/**
	 * 设置夜间模式下字体颜色
	 * @param nightModeTextColor
	 */
	public void setNightModeTextColor(int nightModeTextColor) {
		this.nightModeTextColor = nightModeTextColor;
	}

	/**
	 * 获得普通模式下字体颜色
	 * @return
	 */
	public int getNormalModeTextColor() {
		return normalModeTextColor;
	}

	/**
	 * 设置普通模式下字体颜色
	 * @param normalModeTextColor
	 */
	public void setNormalModeTextColor(int normalModeTextColor) {
		this.normalModeTextColor = normalModeTextColor;
	}
	
	private class ViewHolder {
		public TextView tvPageType;
		public TextView note_tv_time;
		public TextView tvPageNum;
		public ImageView ivDel;
	}
	
	/**
	 * onDelete fires after a successful single delete with that bookmark's page type and number;
	 * onChange fires after refresh.
	 */
	public interface OnBookmarkChangedListener {
		public void onDelete(int pageType, int pageNo);
		public void onChange();
	}
	
	/**
	 * Holds a single listener, so a later call replaces the earlier one; that listener receives
	 * both onDelete and onChange.
	 */
	public void setOnDeleteBookmarkListener(OnBookmarkChangedListener l) {
		onBookmarkChangedListener = l;
	}
}
