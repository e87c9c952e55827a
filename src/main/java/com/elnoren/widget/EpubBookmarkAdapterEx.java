/*
 * Lists a book's bookmarks for a ListView. It loads them from the bookmark DAO through a cursor
 * and keeps them sorted by page type and then page number. Each row shows the catalog title found
 * for the bookmark's page, the bookmark's title and its page number, colored by read mode. refresh
 * reloads the list from the DAO, redraws it and notifies the registered listener's onChange. The
 * hosting Context must implement BookReaderCallback.
 */
package com.elnoren.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.dao.BookmarkDao;
import com.elnoren.document.BookmarkElement;
import com.elnoren.reader.bookreader.BookReader;
import com.elnoren.reader.bookreader.BookReaderCallback;
import com.elnoren.reader.document.bookCatelog;
import com.elnoren.readerex.phone.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EpubBookmarkAdapterEx extends BookmarkAdapterEx 
{
	private EpubBookmarkAdapterEx.OnBookmarkChangedListener onBookmarkChangedListener;
	private int mReadMode = 0;
	/**
	 * Orders bookmarks by page type first and then by page number, both ascending. For example,
	 * (type 0, page 5) comes before (type 0, page 9), which comes before (type 1, page 2).
	 */
	Comparator<BookmarkElement> comp = new Comparator<BookmarkElement>() 
	{
		@Override
		public int compare(BookmarkElement cata1, BookmarkElement cata2) 
		{
			if(cata1.getPageType()==cata2.getPageType())
			{
				return cata1.getPageNo() - cata2.getPageNo();
			}
			else
			{
				return cata1.getPageType()-cata2.getPageType();
			}
		}
		
	};
	
	private BookReaderCallback readerListener;
	private BookReader mBookReaderInfo;
	private Context mContext;
	private LayoutInflater mInflater;
	private int layoutResId;
	private String ssid;
	private int nightModeTextColor;
	private int normalModeTextColor;
	private int normalPageNoColor;
	
	/**
	 * Leaves every field declared in this class at its default value.
	 */
	public EpubBookmarkAdapterEx() 
	{
		
	}
	
	public EpubBookmarkAdapterEx(Context context,int layoutResId, String ssid, BookmarkDao bookmarkMgr) 
	{
		mContext = context;
		// The context must also be a BookReaderCallback, or this cast throws ClassCastException.
		readerListener = (BookReaderCallback) mContext;
		mBookReaderInfo = readerListener.getBookReaderInfo();
		this.layoutResId = layoutResId;
		this.mInflater = LayoutInflater.from(mContext);
		this.ssid = ssid;
		this.bookmarkMgr = bookmarkMgr;
		this.mBookmarkList = new ArrayList<BookmarkElement>();
		// Runs after bookmarkMgr and the empty list are set, because getBookmark reads the first
		// and appends to the second.
		getBookmark(this.ssid);
		nightModeTextColor = mContext.getResources().getColor(R.color.epub_black_content_text_color);
		normalModeTextColor = mContext.getResources().getColor(R.color.color_666666);
		normalPageNoColor = mContext.getResources().getColor(R.color.color_999999);
	}

	@Override
	public int getCount() 
	{
		return mBookmarkList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself, not the bookmark. Callers read mBookmarkList directly
		// instead.
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	private class ViewHolder 
	{
		public TextView tvPageType; 
		public TextView note_tv_time;
		public TextView tvPageNo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		int mPageNo;

		if (convertView == null) 
		{
			// Inflated with no parent, so the layout's root layout params are not applied.
			convertView = mInflater.inflate(layoutResId, null);
			holder = new ViewHolder();
			
			holder.tvPageType=(TextView)convertView.findViewById(R.id.note_tv_pageType);
			holder.note_tv_time=(TextView)convertView.findViewById(R.id.note_tv_time);
			
			holder.tvPageNo = (TextView)convertView.findViewById(R.id.note_tv_pageNo);
			
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}

		final BookmarkElement bm = mBookmarkList.get(position);
		mPageNo = bm.getPageNo();
		
		// Read mode 1 uses one color for all three texts. Otherwise the page number gets its own
		// lighter color. The colors apply at the next getView, so a mode change needs
		// notifyDataSetChanged.
		if(mReadMode == 1)
		{
			holder.tvPageType.setTextColor(nightModeTextColor);
			holder.note_tv_time.setTextColor(nightModeTextColor);
			holder.tvPageNo.setTextColor(nightModeTextColor);
		}else{
			holder.tvPageType.setTextColor(normalModeTextColor);
			holder.note_tv_time.setTextColor(normalModeTextColor);
			holder.tvPageNo.setTextColor(normalPageNoColor);
		}
		// The catalog title is set only when a matching entry exists. Otherwise the title is left
		// empty.
		holder.tvPageType.setText("");
		if(bitmapManager!=null)
		{
			com.elnoren.reader.document.bookCatelog cata = bitmapManager.getCatalogByPageNo(mPageNo);
			if(cata!=null)
			{
				// The title comes from the catalog entry for the bookmark's page number.
				// bitmapManager may be null, and then no lookup is made.
				holder.tvPageType.setText(cata.title);
			}
		}
		holder.note_tv_time.setText(bm.getbookmarkTitle());
		holder.tvPageNo.setText(String.valueOf(mPageNo));
		return convertView;
	}

	@Override
	public void getBookmark(String ssid) 
	{
		// The column order is assumed to be: id, name, page type, page number, record, title,
		// create time, update time.
		Cursor cursor = bookmarkMgr.getBookmarks(ssid); 
		if (cursor.moveToFirst()) 
		{
			do 
			{
				// The rows are appended without clearing the list first, so callers must start
				// from an empty list, as the constructor and refresh do.
				String id = cursor.getString(0);  
				String name = cursor.getString(1);
				int pageType=cursor.getInt(2);
				int pageNo = cursor.getInt(3);
				String record = cursor.getString(4); 
				String bookmarkTitle = cursor.getString(5); 
				long createTime = cursor.getLong(6);  
				long updateTime = cursor.getLong(7);
				BookmarkElement aBookmark = new BookmarkElement(id, name,pageType, pageNo, record, bookmarkTitle, createTime, updateTime);
				mBookmarkList.add(aBookmark);
			} while (cursor.moveToNext());

			cursor.close();
		}
		else
		{
			// The cursor is closed on both the empty and non-empty paths.
			cursor.close();
		}
		// The list is re-sorted after each load, so rows come out ordered by the comparator
		// whatever the cursor order.
		Collections.sort(mBookmarkList,comp); 
	}
	
	@Override
	public void refresh()
	{
		// The list is cleared first so the reload does not duplicate entries. onChange fires only
		// after the ListView has been told to redraw.
		mBookmarkList.clear();
		getBookmark(ssid);
		notifyDataSetChanged();
		if(onBookmarkChangedListener != null)
		{
			onBookmarkChangedListener.onChange();
		}
	}
	
	@Override
	public void setReadMode(int readMode){
		mReadMode = readMode;
	}

	@Override
	public int getNightModeTextColor() {
		return nightModeTextColor;
	}

	@Override
	public void setNightModeTextColor(int nightModeTextColor) {
		this.nightModeTextColor = nightModeTextColor;
	}

	@Override
	public int getNormalModeTextColor() {
		return normalModeTextColor;
	}

	@Override
	public void setNormalModeTextColor(int normalModeTextColor) {
		this.normalModeTextColor = normalModeTextColor;
	}
	
	public void setOnDeleteBookmarkListener(
			OnBookmarkChangedListener onBookmarkChangedListener) 
    {
        // Only one listener is kept, and a new call replaces it. refresh calls its onChange.
        this.onBookmarkChangedListener = onBookmarkChangedListener;
    }
	
    public interface OnBookmarkChangedListener
    {
        /**
         * 删除书签
         * 
         * @param groupPosition
         * @param childPosition
         */
        void onDelete(int groupPosition, int childPosition);
        
        /**
         * 编辑完成书签
         * 
         */
        void onChange();
    }
}
