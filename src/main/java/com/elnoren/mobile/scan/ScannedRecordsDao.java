/*
 * Stores scan records for one user in a SQLite table whose name is "scannedRecords" plus the
 * URL-encoded user name. getInstance keeps one DAO per user name, and the constructor creates that
 * user's table through RssCacheManager. Reads turn rows into SearchResultInfo objects, wrapped in
 * maps under "resultInfo" for list use. save does an insert or update keyed by ssnum and stamps
 * the current time, so listings ordered by insertTime show the most recently saved records first.
 */
package com.elnoren.mobile.scan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.rss.dao.RssCacheManager;
import com.gartetor.document.SearchResultInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ScannedRecordsDao {

	private RssCacheManager dbHelper;
	/**
	 * Keyed by the raw user name; getInstance is synchronized, so it creates at most one DAO per
	 * name.
	 */
	private static Map<String, ScannedRecordsDao> instances;
	private String tableSuffix;
	
	private ScannedRecordsDao(Context ctx, String userName) {
		dbHelper = RssCacheManager.getInstance(ctx);
		// Encoding keeps characters such as spaces out of the table name; the name is also quoted
		// in every statement.
		tableSuffix = URLEncoder.encode(userName);
		SQLiteDatabase db = dbHelper.openDatabase();
		try {
			dbHelper.createScannedRecords(db, tableSuffix);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized static ScannedRecordsDao getInstance(Context ctx, String userName) {
		if (instances == null) {
			instances = new HashMap<String, ScannedRecordsDao>();
		}
		ScannedRecordsDao instance = instances.get(userName);
		if (instance == null) {
			// The application context is used so cached DAOs do not hold onto an Activity.
			instance = new ScannedRecordsDao(ctx.getApplicationContext(), userName);
			instances.put(userName, instance);
		}
		return instance;
	}
	
	public int countRecords() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// A closed database or a failed query gives 0, which the activity shows as an empty
		// history.
		if (!db.isOpen())	return 0;
		String sql = "select count(*) from \"scannedRecords" + tableSuffix + "\"";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor == null)	return 0;
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}
	
	public ArrayList<Map<String, Object>> queryAll() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// A closed database gives null, but a failed query or no rows gives an empty list.
		if (!db.isOpen())	return null;
		
		ArrayList<Map<String, Object>> records = new ArrayList<Map<String,Object>>();
		Cursor cursor = null;
		// The order clause rides on the table argument, so the built query becomes a select from
		// the table ordered newest first.
		String sql = "\"scannedRecords" + tableSuffix + "\" order by insertTime desc";
		try {
			cursor = db.query(sql, null, null, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor == null)	return records;
		if (cursor.getCount() == 0) {
			cursor.close();
			return records;
		}
		
		while (cursor.moveToNext()) {
			SearchResultInfo resultInfo = readRecord(cursor);
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("resultInfo", resultInfo);
			records.add(item);
		}
		cursor.close();
		return records;
	}
	
	public ArrayList<Map<String, Object>> queryPage(int pageIndex, int pageSize) {
		ArrayList<Map<String, Object>> records = new ArrayList<Map<String,Object>>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (!db.isOpen())	return records;
		
		// pageIndex is zero-based: page 2 with size 20 gives offset 40, skipping the first 40
		// rows.
		String limitSql = " limit " + pageSize + " offset " + pageIndex * pageSize;
		String sql = "select * from \"scannedRecords" + tableSuffix + "\" order by insertTime desc" + limitSql;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor == null)	return records;
		if (cursor.getCount() == 0) {
			cursor.close();
			return records;
		}
		
		while (cursor.moveToNext()) {
			SearchResultInfo resultInfo = readRecord(cursor);
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("resultInfo", resultInfo);
			records.add(item);
		}
		cursor.close();
		return records;
	}
	
	public SearchResultInfo findBySsnum(String ssnum) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (!db.isOpen())	return null;
		SearchResultInfo result = null;
		String selection = "ssnum = ?";
		String table = "\"scannedRecords" + tableSuffix + "\"";
		String[] selectionArgs = new String[] { String.valueOf(ssnum) };
		Cursor cursor = null;
		try {
			cursor = db.query(table, null, selection, selectionArgs, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor == null)	return null;
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		// If several rows share the ssnum, the last one read is returned.
		while (cursor.moveToNext()) {
			result = readRecord(cursor);
		}
		cursor.close();
		return result;
	}

	public boolean existsBySsnum(String ssnum) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (!db.isOpen())	return false;
		String selection = "ssnum = ?";
		String table = "\"scannedRecords" + tableSuffix + "\"";
		String[] selectionArgs = new String[] { String.valueOf(ssnum) };
		Cursor cursor = null;
		try {
			cursor = db.query(table, null, selection, selectionArgs, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed query is reported as not found.
		if (cursor == null)	return false;
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}
	
	/**
	 * An update or insert keyed by ssnum; a null record or ssnum is rejected with false before the
	 * database is touched.
	 */
	public synchronized boolean save(SearchResultInfo resultInfo) {
		if(resultInfo == null || resultInfo.getSsnum() == null)
			return false;
		
		SearchResultInfo record = findBySsnum(resultInfo.getSsnum());
		if(record != null)
			return update(record, resultInfo);
		else
			return insert(resultInfo);
	}
	
	private synchronized boolean update(SearchResultInfo record, SearchResultInfo resultInfo) {
		SQLiteDatabase db = dbHelper.openDatabase();
		if (!db.isOpen())		return false;
			
		boolean result = false;
		try {
			String table = "\"scannedRecords" + tableSuffix + "\"";
			String whereClause = "ssnum = ?";
			String[] whereArgs = new String[] {resultInfo.getSsnum()};
			ContentValues values = toContentValues(resultInfo);
			// Success means at least one row with the ssnum changed; the update also rewrites
			// insertTime, so the record moves to the top of the list.
			int count = db.update(table, values, whereClause, whereArgs);
			result = count > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private synchronized boolean insert(SearchResultInfo resultInfo) {
		SQLiteDatabase db = dbHelper.openDatabase();
		if (!db.isOpen())		return false;
	
		boolean result = false;
		try {
			ContentValues values = toContentValues(resultInfo);
			String table = "\"scannedRecords" + tableSuffix + "\"";
			// insert returns the new row id, or -1 on failure, so only a positive id counts as
			// success.
			result = db.insert(table, null, values) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public synchronized boolean deleteBySsnum(String ssnum) {
		SQLiteDatabase db = dbHelper.openDatabase();
		if (!db.isOpen())		return false;
		boolean result = false;
		String table = "\"scannedRecords" + tableSuffix + "\"";
		String whereClause = "ssnum = ?";
		String[] whereArgs = new String[] { ssnum };
		try {
			// False when no row matched or the delete threw.
			int count = db.delete(table, whereClause, whereArgs);
			result = count > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public synchronized boolean deleteAll() {
		SQLiteDatabase db = dbHelper.openDatabase();
		if (!db.isOpen())		return false;
		
		boolean result = false;
		String table = "\"scannedRecords" + tableSuffix + "\"";
		try {
			// False also when the table was already empty, since no rows were deleted.
			result = db.delete(table, null, null) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private ContentValues toContentValues(SearchResultInfo resultInfo) {
		ContentValues values = new ContentValues();
		values.put("author", resultInfo.getAuthor());
		values.put("coverUrl", resultInfo.getCoverUrl());
		values.put("dxid", resultInfo.getDxid());
		values.put("introduce", resultInfo.getIntroduce());
		values.put("isbn", resultInfo.getIsbn());
		values.put("publisher", resultInfo.getPublisher());
		values.put("ssnum", resultInfo.getSsnum());
		values.put("title", resultInfo.getTitle());
		values.put("year", resultInfo.getYear());
		// Set on every insert and update, so insertTime holds the time of the last save, not the
		// first.
		values.put("insertTime", System.currentTimeMillis());
		return values;
	}
	
	private SearchResultInfo readRecord(Cursor cursor) {
		SearchResultInfo resultInfo = new SearchResultInfo();
		resultInfo.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
		resultInfo.setCoverUrl(cursor.getString(cursor.getColumnIndex("coverUrl")));
		resultInfo.setIsbn(cursor.getString(cursor.getColumnIndex("isbn")));
		resultInfo.setPublisher(cursor.getString(cursor.getColumnIndex("publisher")));
		resultInfo.setSsnum(cursor.getString(cursor.getColumnIndex("ssnum")));
		resultInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		resultInfo.setYear(cursor.getString(cursor.getColumnIndex("year")));
		resultInfo.setIntroduce(cursor.getString(cursor.getColumnIndex("introduce")));
		resultInfo.setDxid(cursor.getString(cursor.getColumnIndex("dxid")));
		// Read with getLong, since the value was stored as a millisecond long.
		resultInfo.setInsertTime(cursor.getLong(cursor.getColumnIndex("insertTime")));
		return resultInfo;
	}
}
