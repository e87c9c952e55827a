/*
 * Reads and writes the search_history table, where rows are keyed by keyword plus an int type. A
 * single shared instance serves every screen. Writes are synchronized on it, but reads are not.
 * Each method first checks that the database is open. If it is not, methods returning boolean give
 * false and the query methods give null. Callers reach it either directly or through
 * SearchHistoryManager, which fixes the type.
 */
package com.elnoren.mobile.search.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.database.MainDao;
import com.elnoren.mobile.search.SearchRecord;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDb extends MainDao {
	
	/**
	 * Lazily created process-wide instance, guarded by the synchronized getInstance.
	 */
	private static SearchHistoryDb instance;
	
	private SearchHistoryDb(Context context) {
		super(context);
	}
	
	public synchronized static SearchHistoryDb getInstance(Context context) {
		if (instance == null) {
			// The application context is kept instead of the caller's, so the singleton does not
			// hold on to an activity.
			instance = new SearchHistoryDb(context.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * Columns are looked up by name, so the cursor must contain all four history columns; the
	 * queries here pass a null projection, which selects them all.
	 */
	public SearchRecord fromCursor(Cursor cursor) {
		SearchRecord record = new SearchRecord();
		record.setKeyword(cursor.getString(cursor.getColumnIndex(SearchHistoryTable.COLUMN_KEYWORD)));
		record.setCount(cursor.getInt(cursor.getColumnIndex(SearchHistoryTable.COLUMN_COUNT)));
		record.setSearchTime(cursor.getLong(cursor.getColumnIndex(SearchHistoryTable.COLUMN_SEARCH_TIME)));
		record.setType(cursor.getInt(cursor.getColumnIndex(SearchHistoryTable.COLUMN_TYPE)));
		return record;
	}
	
	/**
	 * Matches on both keyword and type, so the same keyword under another type counts as absent.
	 */
	public boolean exists(int type, String keyword) {
		SQLiteDatabase db = mainDatabase.getReadableDb();
		if (!db.isOpen()) {
			return false;
		}
		
		Cursor cursor = db.query(SearchHistoryTable.TABLE_NAME, null,
				SearchHistoryTable.COLUMN_KEYWORD + " = ? and " + SearchHistoryTable.COLUMN_TYPE + " = ?", new String[] {keyword, String.valueOf(type)}, null,
				null, null);
		if (cursor == null) {
			return false;
		}
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}

	/**
	 * Does not check for an existing row, so calling it twice for one keyword can leave two rows;
	 * SQLiteDatabase.insert returns -1 on failure, which turns into false here.
	 */
	public synchronized boolean insert(SearchRecord record) {
		SQLiteDatabase db = mainDatabase.getWritableDb();
		if (!db.isOpen()) {
			return false;
		}
		ContentValues initialValues = new ContentValues();
		initialValues.put(SearchHistoryTable.COLUMN_KEYWORD, record.getKeyword());
		initialValues.put(SearchHistoryTable.COLUMN_COUNT, record.getCount());
		initialValues.put(SearchHistoryTable.COLUMN_SEARCH_TIME, record.getSearchTime());
		initialValues.put(SearchHistoryTable.COLUMN_TYPE, record.getType());
		return db.insert(SearchHistoryTable.TABLE_NAME, null, initialValues) > 0;
	}

	/**
	 * Rows are found by keyword and type from the record itself, so the record's type must already
	 * be set. It returns false when no row matched; SearchActivity.saveHistory relies on that to
	 * fall back to insert.
	 */
	public synchronized boolean update(SearchRecord record) {
		SQLiteDatabase db = mainDatabase.getWritableDb();
		if (!db.isOpen()) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put(SearchHistoryTable.COLUMN_KEYWORD, record.getKeyword());
		values.put(SearchHistoryTable.COLUMN_COUNT, record.getCount());
		values.put(SearchHistoryTable.COLUMN_SEARCH_TIME, record.getSearchTime());
		values.put(SearchHistoryTable.COLUMN_TYPE, record.getType());
		
		return db.update(SearchHistoryTable.TABLE_NAME, values,
				SearchHistoryTable.COLUMN_KEYWORD + " = ? and " + SearchHistoryTable.COLUMN_TYPE + " = ?",
				new String[] { record.getKeyword(), String.valueOf(record.getType())}) > 0;
	}
	
	/**
	 * Also returns false when the type had no rows to delete.
	 */
	public synchronized boolean deleteByType(int type) {
		SQLiteDatabase db = mainDatabase.getWritableDb();
		if (!db.isOpen()) {
			return false;
		}
		return db.delete(SearchHistoryTable.TABLE_NAME, SearchHistoryTable.COLUMN_TYPE + " = ?",
				new String[] { String.valueOf(type) }) > 0;
	}
	
	public synchronized boolean deleteByKeyword(int type, String keyword) {
		SQLiteDatabase db = mainDatabase.getWritableDb();
		if (!db.isOpen()) {
			return false;
		}
		return db.delete(SearchHistoryTable.TABLE_NAME, SearchHistoryTable.COLUMN_KEYWORD + " = ? and "
				+ SearchHistoryTable.COLUMN_TYPE + " = ?", new String[] { keyword, String.valueOf(type) }) > 0;
	}
	
	/**
	 * Newest first by searchTime. It returns an empty list when there are no rows, but null when
	 * the database is not open, so callers must handle both.
	 */
	public List<SearchRecord> queryByType(int type) {
		List<SearchRecord> records = new ArrayList<SearchRecord>();
		SQLiteDatabase db = mainDatabase.getReadableDb();
		if (!db.isOpen()) {
			return null;
		}
		
		Cursor cursor = db.query(SearchHistoryTable.TABLE_NAME, null,
				SearchHistoryTable.COLUMN_TYPE + " = ?",
				new String[] { String.valueOf(type)}, null,
				null, SearchHistoryTable.COLUMN_SEARCH_TIME + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				records.add(fromCursor(cursor));
			}
			cursor.close();
		}
		return records;
	}
	
	public SearchRecord queryByKeyword(int type, String keyword) {
		SQLiteDatabase db = mainDatabase.getReadableDb();
		if (!db.isOpen()) {
			return null;
		}
		
		// The selection puts type before keyword, so the argument array follows the same order.
		Cursor cursor = db.query(SearchHistoryTable.TABLE_NAME, null,
				SearchHistoryTable.COLUMN_TYPE + " = ? AND " + SearchHistoryTable.COLUMN_KEYWORD + " = ? ",
				new String[] {String.valueOf(type), keyword}, null,
				null, null);
		if (cursor == null) {
			return null;
		}
		List<SearchRecord> records= new ArrayList<SearchRecord>();
		// Only the first matching row is read; the cursor is closed on both the found and the
		// not-found path.
		while (cursor.moveToNext()) {
			SearchRecord record = fromCursor(cursor);
			cursor.close();
			return record;
		}
		cursor.close();
		return null;
	}
}
