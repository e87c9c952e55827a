/*
 * Reads and writes search history rows in the cloud database, mapping each row to a SearchRecord.
 * Reads go through readableDatabase and writes through database(), and each write method is
 * synchronized on the single shared instance. Rows are found by channel, optionally with keyword;
 * insert does not look for an existing row, so callers keep one row per keyword and channel by
 * calling exists and then choosing update or insert. List reads return null when the database is
 * closed or the query gives no cursor, and an empty list when nothing matches.
 */
package com.gartetor.cloud.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.cloud.database.CloudSchema.SearchHistoryTable;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDao {

	private static SearchHistoryDao instance;

	private CloudDatabase helper;

	private SearchHistoryDao(Context context) {
		helper = CloudDatabase.getInstance(context);
	}

	public synchronized static SearchHistoryDao getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so the lasting instance does not hold onto a
			// short-lived one such as an activity.
			context = context.getApplicationContext();
			instance = new SearchHistoryDao(context);
		}
		return instance;
	}

	public List<SearchRecord> getAll() {
		SQLiteDatabase db = helper.readableDatabase();
		if (!db.isOpen()) {
			return null;
		}
		Cursor cursor = db.query(SearchHistoryTable.TABLE_NAME,
				null, null, null, null, null, "searchTime desc");
		if (cursor == null) {
			return null;
		}
		List<SearchRecord> histories = new ArrayList<>();
		while (cursor.moveToNext()) {
			histories.add(this.fromCursor(cursor));
		}
		cursor.close();
		return histories;
	}

	public List<SearchRecord> getByChannel(int channel) {
		SQLiteDatabase db = helper.readableDatabase();
		if (!db.isOpen()) {
			return null;
		}
		Cursor cursor = db.query(SearchHistoryTable.TABLE_NAME,
				null, SearchHistoryTable.CHANNEL + " = ?",
				new String[] { String.valueOf(channel) }, null, null,
				"searchTime desc");
		if (cursor == null) {
			return null;
		}
		List<SearchRecord> histories = new ArrayList<>();
		while (cursor.moveToNext()) {
			histories.add(this.fromCursor(cursor));
		}
		cursor.close();
		return histories;
	}

	/**
	 * Columns are looked up by name, so the cursor must contain all four but their order does not
	 * matter; both list queries select every column.
	 */
	public SearchRecord fromCursor(Cursor cursor) {
		SearchRecord history = new SearchRecord();
		history.setKeyword(cursor.getString(cursor.getColumnIndex(SearchHistoryTable.KEYWORD)));
		history.setChannel(cursor.getInt(cursor.getColumnIndex(SearchHistoryTable.CHANNEL)));
		history.setCount(cursor.getInt(cursor.getColumnIndex(SearchHistoryTable.COUNT)));
		history.setSearchTime(cursor.getLong(cursor.getColumnIndex(SearchHistoryTable.SEARCH_TIME)));
		return history;
	}

	public boolean exists(SearchRecord history) {
		SQLiteDatabase db = helper.readableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		// The keyword is bound as a query argument and must not be null, since Android rejects a
		// null selection argument.
		Cursor cursor = db.query(SearchHistoryTable.TABLE_NAME, null,
				SearchHistoryTable.CHANNEL + " = ? and "
						+ SearchHistoryTable.KEYWORD + " = ?",
				new String[] { String.valueOf(history.getChannel()),
						history.getKeyword() }, null, null, null);
		if (cursor == null) {
			return false;
		}
		// True on one or more matching rows, so duplicates also count as existing.
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}

	public synchronized boolean insert(SearchRecord record) {
		SQLiteDatabase db = this.helper.database();
		if (!db.isOpen()) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put(SearchHistoryTable.KEYWORD, record.getKeyword());
		values.put(SearchHistoryTable.CHANNEL, record.getChannel());
		values.put(SearchHistoryTable.COUNT, record.getCount());
		values.put(SearchHistoryTable.SEARCH_TIME, record.getSearchTime());
		// insert returns the new row id, or -1 when it fails, so > 0 means a row was added.
		return db.insert(SearchHistoryTable.TABLE_NAME, null, values) > 0;
	}

	public synchronized boolean update(SearchRecord record) {
		SQLiteDatabase db = this.helper.database();
		if (!db.isOpen()) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put(SearchHistoryTable.KEYWORD, record.getKeyword());
		values.put(SearchHistoryTable.CHANNEL, record.getChannel());
		values.put(SearchHistoryTable.COUNT, record.getCount());
		values.put(SearchHistoryTable.SEARCH_TIME, record.getSearchTime());
		// Matches on channel and keyword, so only the row for that keyword under this channel is
		// overwritten.
		return db.update(SearchHistoryTable.TABLE_NAME, values,
				SearchHistoryTable.CHANNEL + " = ? and "
						+ SearchHistoryTable.KEYWORD + " = ?",
				new String[] { String.valueOf(record.getChannel()), record.getKeyword() }) > 0;
	}

	public synchronized boolean clear() {
		SQLiteDatabase db = this.helper.database();
		if (!db.isOpen()) {
			return false;
		}
		// Returns false when the table was already empty, as no rows were deleted.
		return db.delete(SearchHistoryTable.TABLE_NAME, null, null) > 0;
	}

	public synchronized boolean deleteByChannel(long channel) {
		SQLiteDatabase db = this.helper.database();
		if (!db.isOpen()) {
			return false;
		}
		// The long channel is turned into text like the int stored by insert, so channel 3 matches
		// as "3" either way.
		return db.delete(SearchHistoryTable.TABLE_NAME,
				SearchHistoryTable.CHANNEL + " = ?",
				new String[] { String.valueOf(channel) }) > 0;
	}

	public synchronized boolean deleteByChannelAndKeyword(long channel, String keyword) {
		SQLiteDatabase db = this.helper.database();
		if (!db.isOpen()) {
			return false;
		}
		return db.delete(SearchHistoryTable.TABLE_NAME,
				SearchHistoryTable.CHANNEL + " = ? and "
						+ SearchHistoryTable.KEYWORD + "=?",
				new String[] { String.valueOf(channel), keyword }) > 0;
	}
}
