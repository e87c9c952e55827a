/*
 * Stores pending upload records, one row per UploadFileInfo keyed by uid, in the table that
 * DatabaseHelper sets up. A process-wide singleton wraps the helper's shared database. Each call
 * gets the database from the helper, returns early if it is not open, and maps rows back to
 * UploadFileInfo through fromCursor. Most methods are synchronized on the DAO instance, but
 * saveIfAbsent, fromCursor and the two list queries are not.
 */
package com.elnoren.upload.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.upload.entity.UploadFileInfo;

import java.util.ArrayList;
import java.util.List;

public class UploadDao {

	private DatabaseHelper dbHelper;

	private static UploadDao instance;

	private UploadDao(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * Keeps the application context; calls after the first ignore their argument.
	 */
	public synchronized static UploadDao getInstance(Context context) {
		if (instance == null) {
			instance = new UploadDao(context.getApplicationContext());
		}
		return instance;
	}

	public void release() {

	}

	/**
	 * 插入一条待上传记录
	 * 
	 * @param uploadFileInfo
	 * @return
	 */
	public synchronized boolean insert(UploadFileInfo uploadFileInfo) {
		boolean result = false;

		SQLiteDatabase db = dbHelper.openWritableDatabase();
		if (!db.isOpen()) {
			return result;
		}

		// Only non-null fields are put, so absent ones stay NULL in the row. type is written only
		// when the local path is non-null; otherwise the column default of 1 applies.
		ContentValues cv = new ContentValues();
		if (uploadFileInfo.getUpid() != null) {
			cv.put(UploadContract.UploadTable.COLUMN_UID, uploadFileInfo.getUpid());
		}
		if (uploadFileInfo.getTitle() != null) {
			cv.put(UploadContract.UploadTable.COLUMN_TITLE, uploadFileInfo.getTitle());
		}

		if (uploadFileInfo.getLocalPath() != null) {
			cv.put(UploadContract.UploadTable.COLUMN_LOCALPATH, uploadFileInfo.getLocalPath());
		}
		if (uploadFileInfo.getAutor() != null) {
			cv.put(UploadContract.UploadTable.COLUMN_AUTOR, uploadFileInfo.getAutor());
		}
		if(uploadFileInfo.getLocalPath() != null) {
			cv.put(UploadContract.UploadTable.COLUMN_TYPE, uploadFileInfo.getFileType());
		}

		try {
			// SQLiteDatabase.insert returns -1 on failure, so only a real row id counts as
			// success. A thrown error also gives false.
			result = db.insert(UploadContract.UploadTable.TABLE_NAME, null, cv) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * 删除所有数据
	 * 
	 * @return
	 */
	public synchronized boolean deleteAll() {
		boolean result = false;

		SQLiteDatabase db = dbHelper.openWritableDatabase();
		if (!db.isOpen()) {
			return result;
		}

		// True only if at least one row was removed, so an empty table gives false.
		result = db.delete(UploadContract.UploadTable.TABLE_NAME, null, null) > 0;

		return result;
	}
	/**
	 * 根据唯一id删除
	 * @param uid  唯一id
	 * @return
	 */
	public synchronized boolean deleteByUid(String uid) {
		boolean result = false;

		SQLiteDatabase db = dbHelper.openWritableDatabase();
		if (!db.isOpen()) {
			return result;
		}

		// Removes every row with this uid; true if at least one was removed.
		result = db.delete(UploadContract.UploadTable.TABLE_NAME, UploadContract.UploadTable.COLUMN_UID + " = ?", new String[] { uid }) > 0;

		return result;
	}


	// 查询对应uid的记录
	public synchronized UploadFileInfo findByUid(String uid) {

		UploadFileInfo data = null;

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (!db.isOpen()) {
			return data;
		}

		Cursor cursor = db.query(UploadContract.UploadTable.TABLE_NAME, null, UploadContract.UploadTable.COLUMN_UID + " = ?", new String[] { uid }, null, null, null);
		if (cursor == null) {
			return data;
		}

		// Only the first matching row is read. The result is null when no row matches.
		if (cursor.moveToNext()) {
			data = fromCursor(cursor);
		}
		cursor.close();

		return data;
	}
	
	/**
	 * 如果不存在则保存
	 * @param mediaInfo
	 */
	public void saveIfAbsent(UploadFileInfo mediaInfo) {
		// Runs as two separate calls, existsByUid and then insert.
		if (!existsByUid(mediaInfo.getUpid())) {
			insert(mediaInfo);
		}
	}

	/**
	 * 把Cursor里的数据转成UploadFileInfo
	 * 
	 * @param cursor
	 * @return
	 */
	public UploadFileInfo fromCursor(Cursor cursor) {
		UploadFileInfo info = null;
		if (cursor != null) {
			info = new UploadFileInfo();
			// Columns are looked up by name, so the query must select all of them; the callers
			// here select all columns. Reads the cursor's current row without moving it.
			info.setUpid(cursor.getString(cursor.getColumnIndex(UploadContract.UploadTable.COLUMN_UID)));
			info.setTitle(cursor.getString(cursor.getColumnIndex(UploadContract.UploadTable.COLUMN_TITLE)));
			info.setLocalPath(cursor.getString(cursor.getColumnIndex(UploadContract.UploadTable.COLUMN_LOCALPATH)));
			info.setAutor(cursor.getString(cursor.getColumnIndex(UploadContract.UploadTable.COLUMN_AUTOR)));
			info.setFileType(cursor.getInt(cursor.getColumnIndex(UploadContract.UploadTable.COLUMN_TYPE)));
		}
		return info;
	}

	// 查询所有
	public List<UploadFileInfo> findAllByUid(String uid) {
		List<UploadFileInfo> list = new ArrayList<UploadFileInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (!db.isOpen()) {
			// Gives null when the database is not open, but an empty list when the query fails or
			// matches nothing.
			return null;
		}
		Cursor cursor = null;
		try {
			// String.valueOf turns a null uid into the text "null", so a null uid matches only
			// rows whose uid is that text.
			cursor = db.query(UploadContract.UploadTable.TABLE_NAME, null, UploadContract.UploadTable.COLUMN_UID + " = ?", new String[] { String.valueOf(uid)}, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor == null) {
			return list;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return list;
		}
		while (cursor.moveToNext()) {
			list.add(fromCursor(cursor));
		}
		cursor.close();
		return list;
	}
	
	
	
	// 查询所有
		public List<UploadFileInfo> findAllByType(int type) {
			List<UploadFileInfo> list = new ArrayList<UploadFileInfo>();
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (!db.isOpen()) {
				return null;
			}

			// The type is bound as text. SQLite applies the column's integer affinity to it before
			// comparing, so "2" matches a stored 2.
			Cursor cursor = db.query(UploadContract.UploadTable.TABLE_NAME, null, UploadContract.UploadTable.COLUMN_TYPE + " = ?", new String[] { String.valueOf(type)}, null, null, null);
			while (cursor.moveToNext()) {
				list.add(fromCursor(cursor));
			}
			cursor.close();
			return list;
		}

	
	
	
	// 记录是否存在
	public synchronized boolean existsByUid(String uid) {

		boolean result = false;

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (!db.isOpen()) {
			return result;
		}

		Cursor cursor = null;
		try {
			cursor = db.query(UploadContract.UploadTable.TABLE_NAME, null, UploadContract.UploadTable.COLUMN_UID + " = ?", new String[] { String.valueOf(uid) }, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cursor == null) {
			return result;
		}

		// The uid exists when at least one row matches.
		int count = cursor.getCount();
		cursor.close();

		if (count > 0) {
			result = true;
		}

		return result;
	}
}
