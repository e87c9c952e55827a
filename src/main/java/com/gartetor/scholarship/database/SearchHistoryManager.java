/*
 * Reads and writes search history rows through the shared SearchDatabase singleton, turning each
 * row into a SearchHistoryItem. The constructor opens a writable database and runs createTables,
 * so the table exists before any query. After that, each method takes a database handle from the
 * same helper on every call. Reads return rows newest first by searchTime. A row is identified by
 * its channel and keyword pair, which exists, update and deleteByChannelAndKeyword all match on.
 * The write methods are synchronized on the manager, so inserts, updates and deletes made through
 * it run one at a time.
 */
package com.gartetor.scholarship.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.scholarship.database.SearchHistoryContract.SearchHistoryTable;
import com.gartetor.scholarship.document.SearchHistoryItem;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryManager {
	private static SearchHistoryManager sInstance;
	private SearchDatabase dbHelper;

	private SearchHistoryManager(Context c) {
		// Uses the application-wide database wrapper, so every manager call goes through the one
		// SQLiteOpenHelper it holds.
		dbHelper = SearchDatabase.getInstance(c);
		SQLiteDatabase df = dbHelper.openWritableDatabase();
		// Errors while creating the table are only printed, so the manager is still built even if
		// the table could not be made.
		try {
			dbHelper.createTables(df);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized SearchHistoryManager getInstance(Context c) {
		if (sInstance == null) {
			sInstance = new SearchHistoryManager(c.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Returns null, not an empty list, when the database is not open or the query gives no cursor.
	 * An empty table gives an empty list.
	 */
	public List<SearchHistoryItem> loadAll() {
		SQLiteDatabase db = dbHelper.openReadableDatabase();
		if (!db.isOpen()) {
			return null;
		}
		// Null projections select every column, which cursorToItem needs.
		String[] projections = null;// All columns
		String selection = null;
		String[] selectionArgs = null;
		String groupby = null;
		String having = null;
		String orderBy = SearchHistoryTable.COLUMN_SEARCH_TIME + " desc";

		Cursor c = db.query(SearchHistoryTable.TABLE_NAME, projections, selection, selectionArgs,
				groupby, having, orderBy);
		if (c == null) {
			return null;
		}
		List<SearchHistoryItem> data = new ArrayList<SearchHistoryItem>();
		while (c.moveToNext()) {
			data.add(cursorToItem(c));
		}
		c.close();
		return data;
	}

	/**
	 * Works like loadAll but keeps one channel. The int is bound as its decimal string, so channel
	 * 3 binds "3".
	 */
	public List<SearchHistoryItem> loadByChannel(int channel) {
		SQLiteDatabase db = dbHelper.openReadableDatabase();
		if (!db.isOpen()) {
			return null;
		}
		String[] projections = null;// All columns
		String selection = SearchHistoryTable.COLUMN_CHANNEL + " = ?";
		String[] selectionArgs = { String.valueOf(channel) };
		String groupby = null;
		String having = null;
		String orderBy = SearchHistoryTable.COLUMN_SEARCH_TIME + " desc";

		Cursor c = db.query(SearchHistoryTable.TABLE_NAME, projections, selection, selectionArgs,
				groupby, having, orderBy);
		if (c == null) {
			return null;
		}
		List<SearchHistoryItem> data = new ArrayList<SearchHistoryItem>();
		while (c.moveToNext()) {
			data.add(cursorToItem(c));
		}
		c.close();
		return data;
	}

	/**
	 * Finds each column by name, so the cursor must contain all four history columns, as the
	 * all-column queries here do. searchTime is read as a long.
	 */
	public SearchHistoryItem cursorToItem(Cursor c) {
		SearchHistoryItem r = new SearchHistoryItem();

		r.setKeyword(c.getString(c.getColumnIndex(SearchHistoryTable.COLUMN_KEYWORD)));
		r.setChannel(c.getInt(c.getColumnIndex(SearchHistoryTable.COLUMN_CHANNEL)));
		r.setCount(c.getInt(c.getColumnIndex(SearchHistoryTable.COLUMN_COUNT)));
		r.setSearchTime(c.getLong(c.getColumnIndex(SearchHistoryTable.COLUMN_SEARCH_TIME)));

		return r;
	}

	/**
	 * Counts the rows that match the item's channel and keyword; other fields such as count are
	 * ignored. Also returns false when the database is closed or no cursor comes back.
	 */
	public boolean exists(SearchHistoryItem item) {
		SQLiteDatabase db = dbHelper.openReadableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		String[] projections = null;// All columns
		String selection = SearchHistoryTable.COLUMN_CHANNEL + " = ? and "
				+ SearchHistoryTable.COLUMN_KEYWORD + " = ?";
		String[] selectionArgs = { String.valueOf(item.getChannel()), item.getKeyword() };
		String groupby = null;
		String having = null;
		String orderBy = null;

		Cursor c = db.query(SearchHistoryTable.TABLE_NAME, projections, selection, selectionArgs,
				groupby, having, orderBy);
		if (c == null) {
			return false;
		}
		int count = c.getCount();
		c.close();
		return count > 0 ? true : false;
	}

	/**
	 * Adds a new row without looking for an existing channel and keyword pair, so inserting a pair
	 * that is already stored gives it a second row. db.insert returns the new row id, or -1 on
	 * failure, so a value above 0 means success.
	 */
	public synchronized boolean insert(SearchHistoryItem item) {
		SQLiteDatabase db = dbHelper.openWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put(SearchHistoryTable.COLUMN_KEYWORD, item.getKeyword());
		values.put(SearchHistoryTable.COLUMN_CHANNEL, item.getChannel());
		values.put(SearchHistoryTable.COLUMN_COUNT, item.getCount());
		values.put(SearchHistoryTable.COLUMN_SEARCH_TIME, item.getSearchTime());

		long rowCount = db.insert(SearchHistoryTable.TABLE_NAME, null, values);
		return rowCount > 0 ? true : false;
	}

	public synchronized boolean update(SearchHistoryItem item) {
		SQLiteDatabase db = dbHelper.openWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put(SearchHistoryTable.COLUMN_KEYWORD, item.getKeyword());
		values.put(SearchHistoryTable.COLUMN_CHANNEL, item.getChannel());
		values.put(SearchHistoryTable.COLUMN_COUNT, item.getCount());
		values.put(SearchHistoryTable.COLUMN_SEARCH_TIME, item.getSearchTime());

		// Matches on both channel and keyword, so only the row in that channel is updated.
		String whereClause = SearchHistoryTable.COLUMN_CHANNEL + " = ? and "
				+ SearchHistoryTable.COLUMN_KEYWORD + " = ?";
		String[] whereArgs = { String.valueOf(item.getChannel()), item.getKeyword() };
		// Returns how many rows changed. Zero means no row had this pair, and the item is not
		// inserted in that case.
		long rowCount = db.update(SearchHistoryTable.TABLE_NAME, values, whereClause, whereArgs);
		return rowCount > 0 ? true : false;
	}

	/**
	 * A null where clause deletes every row. Returns false when the table was already empty,
	 * because zero rows were removed.
	 */
	public synchronized boolean clearAll() {
		SQLiteDatabase db = dbHelper.openWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		String whereClause = null;
		String[] whereArgs = null;
		long rowCount = db.delete(SearchHistoryTable.TABLE_NAME, whereClause, whereArgs);
		return rowCount > 0;
	}

	/**
	 * The long is bound as text, so 3L matches rows whose channel is 3.
	 */
	public synchronized boolean deleteByChannel(long channel) {
		SQLiteDatabase db = dbHelper.openWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		String whereClause = SearchHistoryTable.COLUMN_CHANNEL + " = ?";
		String[] whereArgs = { String.valueOf(channel) };
		long rowCount = db.delete(SearchHistoryTable.TABLE_NAME, whereClause, whereArgs);
		return rowCount > 0 ? true : false;
	}

	/**
	 * Removes only rows with this exact channel and keyword pair, the same match that update and
	 * exists use.
	 */
	public synchronized boolean deleteByChannelAndKeyword(long channel, String keyword) {
		SQLiteDatabase db = dbHelper.openWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		String whereClause = SearchHistoryTable.COLUMN_CHANNEL + " = ? and "
				+ SearchHistoryTable.COLUMN_KEYWORD + "=?";
		String[] whereArgs = { String.valueOf(channel), keyword };
		long rowCount = db.delete(SearchHistoryTable.TABLE_NAME, whereClause, whereArgs);
		return rowCount > 0;
	}
}
