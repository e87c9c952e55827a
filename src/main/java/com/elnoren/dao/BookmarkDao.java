/*
 * Stores per-book reading positions and titled bookmarks in the bookMark table, and font choices
 * in bookFont, through the shared database from UserDataDbHelper. Rows are keyed by ssid: the row
 * with a null title is the book's saved position (page, font, read record), written by
 * saveBookmark as update-or-insert and read back by getPageInfo. Titled rows are user bookmarks,
 * listed by getBookmarks and removed by the delete methods. The Context is used only to look up
 * page labels by resource name, and methods that return a Cursor leave closing it to the caller.
 */
package com.elnoren.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elnoren.core.ResourceUtil;
import com.elnoren.util.UserDataDbHelper;
import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

public class BookmarkDao {
	/**
	 * Used by getPageIndexText and getPageTypeName to resolve string resources by name; supplied
	 * by Guice through the injected constructor.
	 */
	protected Context context;

	@Inject
	public BookmarkDao(Context context){
		this.context = context;
	}

	/**
	 * Inserts without any duplicate check and returns the row id from SQLiteDatabase.insert, or -1
	 * on failure. A null title leaves title and bmType out of the row, which is how saveBookmark
	 * creates the untitled position row.
	 */
	public long insertBookmarkWithFont(String ssid, String title, int pageType,
			int pageNo, String remark, int fontNo, String fontType, String readRecord) {
		ContentValues cv = new ContentValues();
		cv.put("ssid", ssid);
		if (title != null) {
			cv.put("title", title);
			cv.put("bmType", 1);
		}
		cv.put("pageType", pageType);
		cv.put("pageNo", pageNo);
		cv.put("remark", remark);
		cv.put("insertTime", System.currentTimeMillis());
		cv.put("updateTime", System.currentTimeMillis());
		cv.put("fontNo", fontNo);
		cv.put("fontType", fontType);
		cv.put("readRecord", readRecord);
		
		SQLiteDatabase database=UserDataDbHelper.getDatabase();
		return database.insert("bookMark", null, cv);
	}
	
	public long insertBookmark(String ssid, String title, int pageType, int pageNo,String readRecord,
			String remark) {
		
		// title must not be null, since equals is called on it. An empty title becomes the page
		// label, a space and the page index, e.g. pageType 2 and pageNo 15 give the bok_page
		// string followed by page_index formatted with 15.
		if (title.equals("")) {
			title = getPageTypeName(pageType) + " " + getPageIndexText(pageNo);
		}

		// A matching (ssid, title) pair is refused with -2, a value callers can tell apart from
		// the -1 that insert returns on failure.
		if (existsBookmark(ssid, title)) {
			return -2;
		}

		ContentValues cv = new ContentValues();
		cv.put("ssid", ssid);
		cv.put("title", title);
		cv.put("pageType", pageType);
		cv.put("pageNo", pageNo);
		cv.put("remark", remark);
		cv.put("bmType", 1);
		cv.put("readRecord", readRecord);
		cv.put("insertTime", System.currentTimeMillis());
		cv.put("updateTime", System.currentTimeMillis());

		SQLiteDatabase database=UserDataDbHelper.getDatabase();
		return database.insert("bookMark", null, cv);
	}

	/**
	 * Looks up the page_index string resource by name and formats it with pageNo as its single
	 * argument.
	 */
	public String getPageIndexText(int pageNo) {
		return context.getString(ResourceUtil.getResourceId(context, "string", "page_index"), pageNo);
	}

	/**
	 * Maps pageType 1 to 9 onto named string resources; any other value, including 0 or a negative
	 * one, keeps the unk_page label.
	 */
	public String getPageTypeName(int pageType) {
		String pageName = context.getString(ResourceUtil.getResourceId(context, "string", "unk_page"));

		switch (pageType) {
		case 1:
			pageName = context.getString(ResourceUtil.getResourceId(context, "string", "cov_page"));
			break;

		case 2:
			pageName = context.getString(ResourceUtil.getResourceId(context, "string", "bok_page"));
			break;

		case 3:
			pageName = context.getString(ResourceUtil.getResourceId(context, "string", "leg_page"));
			break;

		case 4:
			pageName = context.getString(ResourceUtil.getResourceId(context, "string", "fow_page"));
			break;

		case 5:
			pageName = context.getString(ResourceUtil.getResourceId(context, "string", "cat_page"));
			break;

		case 6:
			pageName = context.getString(ResourceUtil.getResourceId(context, "string", "txt_page"));
			break;

		case 7:
			pageName = context.getString(ResourceUtil.getResourceId(context, "string", "insert_page"));
			break;

		case 8:
			pageName = context.getString(ResourceUtil.getResourceId(context, "string", "att_page"));
			break;

		case 9:
			pageName = context.getString(ResourceUtil.getResourceId(context, "string", "bac_page"));
			break;
		}

		return pageName;
	}

	/**
	 * True when any row has this ssid and exactly this title. String.valueOf turns a null title
	 * into the text "null", so null matches only a row titled "null", never the untitled position
	 * row.
	 */
	public boolean existsBookmark(String ssid, String title) {
		boolean exists = false;

		String[] columns = new String[] { "ssid", "title", "pageType", "pageNo", "remark", "insertTime",
				"updateTime" };

		SQLiteDatabase database=UserDataDbHelper.getDatabase();
		Cursor c = database.query(true, "bookMark", columns, "ssid=? AND title=?",
				new String[] { String.valueOf(ssid), String.valueOf(title) }, null, null, null, null);

		if(c.getCount() > 0) exists = true;
		c.close();

		return exists;
	}

	public boolean existsPageBookmark(String ssid, int pageType, int pageNo) {
		boolean exists = false;

		// pageType and pageNo are ints and are concatenated into the clause, while ssid is bound;
		// the title test keeps the untitled position row from counting as a bookmark.
		String where = "ssid=? " +
				       "AND pageType=" + pageType + " " +
		               "AND pageNo=" + pageNo + " " +
				       "AND title is not null";
		Cursor c = null;

		try{
			String[] columns = new String[] { "ssid", "title", "pageType", "pageNo", "remark", "insertTime",
					"updateTime" };

			SQLiteDatabase database=UserDataDbHelper.getDatabase();
			c = database.query(true, "bookMark", columns, where, new String[] { String.valueOf(ssid) }, null, null, null,
					null);


			if (c.getCount() > 0)
				exists = true;


		}catch(Exception ex){
			// Any query error is printed and the method reports false; the finally block still
			// closes the cursor if one was created.
			ex.printStackTrace();
		}finally{
			if (c != null) {
				try {
					c.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		return exists;
	}

	public boolean deletePageBookmark(String ssid, int pageType, int pageNo) {
		SQLiteDatabase database=UserDataDbHelper.getDatabase();
		// This delete only matches titled rows, so the untitled position row survives even if that
		// row is on the same page.
		return database.delete("bookMark", "ssid=? " + "AND pageType=" + pageType
				+ " " + "AND pageNo=" + pageNo + " AND title is not null", new String[] { String.valueOf(ssid) }) > 0;
	}

	public boolean deleteTitledBookmark(String ssid, String title) {
		SQLiteDatabase database=UserDataDbHelper.getDatabase();
		// True when at least one row was removed; only a row with exactly this title goes, so the
		// untitled position row is untouched.
		return database.delete("bookMark", "ssid=? " + "AND title=?",
				new String[] { String.valueOf(ssid), String.valueOf(title) }) > 0;
	}

	public boolean deleteTitledBookmarks(String ssid) {
		SQLiteDatabase database=UserDataDbHelper.getDatabase();
		// In SQL a NULL title makes title<>'' unknown rather than true, so the untitled position
		// row and any empty-titled row survive this delete.
		return database.delete("bookMark", "ssid=? AND title<>''", new String[] { String.valueOf(ssid) }) > 0;

	}

	public boolean deleteBookmarks(String ssid) {
		SQLiteDatabase database=UserDataDbHelper.getDatabase();
		// Removes every row for the book, the untitled position row included.
		return database.delete("bookMark", "ssid=?", new String[] { String.valueOf(ssid) }) > 0;

	}

	/**
	 * Renames one bookmark and refreshes its updateTime; a null currentTitle makes updateBookmark
	 * target the untitled position row instead.
	 */
	public boolean updateBookmarkTitle(String ssid, String currentTitle, String newTitle) {
		ContentValues values = new ContentValues();
		values.put("title", newTitle);
		values.put("updateTime", System.currentTimeMillis());
		return updateBookmark(ssid, currentTitle, values);
	}

	public Cursor getBookmarks(String ssid) {
		Cursor c = null;
		String[] columns = new String[] { "ssid", "title", "pageType", "pageNo", "readRecord", "remark",
				"insertTime", "updateTime" };

		SQLiteDatabase database=UserDataDbHelper.getDatabase();
		// The ORDER BY is written inside the selection text; it lands after WHERE only while the
		// groupBy, having, orderBy and limit arguments stay null. Rows come back oldest first.
		c = database.query(true, "bookMark", columns, "ssid=? AND title NOT NULL ORDER BY insertTime ASC",
				new String[] { String.valueOf(ssid) }, null, null, null, null);

		// The cursor is handed back already on its first row, or past the end when empty, and the
		// caller must close it.
		if (c != null)
			c.moveToFirst();

		return c;
	}

	public Cursor getBookmark(String ssid, String title) throws SQLException {
		Cursor mCursor = null;
		String[] columns = new String[] { "ssid", "title", "pageType", "pageNo", "readRecord", "remark",
				"insertTime", "updateTime" };

		SQLiteDatabase database=UserDataDbHelper.getDatabase();

		// A non-null title selects that bookmark; null selects the untitled position row through
		// IS NULL.
		if (title != null) {
			mCursor = database.query(true, "bookMark", columns, "ssid=? "
					+ "AND title=?", new String[] { String.valueOf(ssid), title }, null, null, null, null);
			Log.d("get bookmark", "title is null");
		} else {
			mCursor = database.query(true, "bookMark", columns, "ssid=? AND title IS NULL",
					new String[] { String.valueOf(ssid) }, null, null, null, null);
		}

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * Applies values to the row with this title, or to the untitled row when the title is null,
	 * and returns true if any row changed. The null branch needs IS NULL because title=? never
	 * matches a NULL title.
	 */
	public boolean updateBookmark(String ssid, String bookmarkTitle, ContentValues values) {
		SQLiteDatabase database=UserDataDbHelper.getDatabase();
		if (bookmarkTitle != null) {
			return database.update("bookMark", values, "ssid=? "
					+ "AND title=?", new String[] { String.valueOf(ssid), bookmarkTitle }) > 0;
		} else {
			return database.update("bookMark", values, "ssid=? AND title IS NULL",
					new String[] { String.valueOf(ssid) }) > 0;
		}
	}

	public Map<String, Object> getPageInfo(String ssid) {
		Cursor cursor = null;

		String[] columns = new String[] { "ssid", "title", "pageType", "pageNo", "remark", "fontType", "fontNo", "readRecord" };
		
		SQLiteDatabase database=UserDataDbHelper.getDatabase();
		cursor = database.query(true, "bookMark", columns, "ssid=? "
				+ "AND title IS NULL", new String[] { String.valueOf(ssid) }, null, null, null, null);

		// With no untitled row the map stays empty, so callers must handle missing keys. The keys
		// differ from the column names: fontType is stored as fontName and fontNo as fontSize.
		Map<String, Object> result = new HashMap<String, Object>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Indices 2 and 3 are pageType and pageNo in the columns array above; reordering that
			// array changes what these reads return.
			result.put("pageType", cursor.getInt(2));
			result.put("pageNo", cursor.getInt(3));
			result.put("fontName",cursor.getString(cursor.getColumnIndex("fontType")));
			result.put("fontSize",cursor.getInt(cursor.getColumnIndex("fontNo")) );
			result.put("readRecord",cursor.getString(cursor.getColumnIndex("readRecord")));
		}

		cursor.close();

		return result;
	}

	/**
	 * True when the book already has its untitled position row; saveBookmark relies on this to
	 * choose between update and insert.
	 */
	public boolean hasDefaultBookmark(String ssid){
		Cursor cursor = null;

		String[] columns = new String[] { "ssid", "title", "pageType", "pageNo", "remark", "insertTime",
				"updateTime" };

		SQLiteDatabase database=UserDataDbHelper.getDatabase();

		cursor = database.query(true, "bookMark", columns, "ssid=? "
				+ "AND title IS NULL", new String[] { String.valueOf(ssid) }, null, null, null, null);

		boolean exists = false;
		if (cursor.getCount() > 0) {
			exists = true;
		}

		cursor.close();
		
		return exists;
	}
	
	/**
	 * Saves the reading position as an upsert: if the untitled row exists only it is updated,
	 * otherwise a new untitled row is inserted. insertTime is not in these values, so an update
	 * keeps the time of the first save; e.g. a first save at page 10 inserts, and a later save at
	 * page 20 rewrites the same row.
	 */
	public boolean saveBookmark(String ssid, int pageType, int pageNo, int fontNo, String fontType, String readRecord) {
		ContentValues values = new ContentValues();
		values.put("ssid", ssid);
		values.put("pageType", pageType);
		values.put("pageNo", pageNo);
		values.put("remark", "");
		values.put("updateTime", System.currentTimeMillis());
		values.put("fontNo", fontNo);
		values.put("fontType", fontType);
		values.put("readRecord", readRecord);
		
		if( hasDefaultBookmark(ssid) ){
			return updateBookmark(ssid, null, values);
		}else{
			return insertBookmarkWithFont(ssid, null, pageType, pageNo, "", fontNo, fontType, readRecord) > 0;
		}
	}	


	/**
	 * Returns the title and name of the first bookFont row flagged fontDefault = 1, or an empty
	 * map when no row is flagged.
	 */
	public Map<String, Object> getDefaultFont() {
		Cursor cursor = null;

		String[] columns = new String[] { "fontTitle", "fontName" };

		SQLiteDatabase database=UserDataDbHelper.getDatabase();

		cursor = database.query(true, "bookFont", columns, "fontDefault = 1", null, null,
				null, null, null);

		Map<String, Object> result = new HashMap<String, Object>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			result.put("title", cursor.getString(0));
			result.put("name", cursor.getString(1));
		}

		cursor.close();

		return result;
	}

	/**
	 * Returns -1 for an empty font name, -2 when the insert throws, and 0 on success; an empty
	 * title falls back to the font name. font must not be null, since equals is called on it.
	 */
	public int insertFont(String title, String font) {
		if (font.equals(""))
			return -1;

		if (title.equals(""))
			title = font;

		SQLiteDatabase database=UserDataDbHelper.getDatabase();
		try {
			// The timestamps are concatenated into the SQL text, while title and font are bound as
			// arguments.
			database.execSQL("INSERT INTO bookFont (fontTitle, fontName, insertTime, updateTime)"
					+ " VALUES (?, ?, "
					+ System.currentTimeMillis()
					+ ", "
					+ System.currentTimeMillis() + ");", new Object[] { title, font });

		} catch (Exception e) {
			return -2;
		}

		return 0;
	}

	/**
	 * Adds a font row flagged fontDefault = 1, the flag getDefaultFont looks for; it takes the
	 * database directly and is static.
	 */
	private static void insertDefaultFont(SQLiteDatabase database) {
		database.execSQL("INSERT INTO bookFont (fontTitle, fontName, fontDefault, insertTime, updateTime) VALUES ('黑体', 'simhei.ttf', 1, "
				+ System.currentTimeMillis()
				+ ", "
				+ System.currentTimeMillis() + ");");
	}

	/**
	 * Sets fontNo to 4 on every bookMark row, titled or not.
	 */
	private static void resetFontSize(SQLiteDatabase database) {
		database.execSQL("UPDATE bookMark SET fontNo=4");
	}

	/**
	 * 查询某本书全部的笔记
	 * 
	 * @param ssid
	 */
	public Cursor getComments(String ssid) {
		Cursor c = null;

		try {
			String[] columns = new String[] { "ssid", "title", "timer", "publisher" };

			SQLiteDatabase database=UserDataDbHelper.getDatabase();
			// Uses the same ORDER BY-in-selection pattern as getBookmarks, ordering notes by
			// timer. Errors are printed and swallowed, so the result is null if the query itself
			// failed; a non-null cursor must be closed by the caller.
			c = database.query(true, "commentTable", columns, "ssid=? AND title NOT NULL ORDER BY timer ASC",
					new String[] { String.valueOf(ssid) }, null, null, null, null);

			if (c != null)
				c.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}

		return c;
	}
}
