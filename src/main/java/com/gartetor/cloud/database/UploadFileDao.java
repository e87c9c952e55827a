/*
 * Stores and looks up upload records in the "upload" table of the database that CloudDatabase
 * supplies, with rows matched by their "uid" column. One shared instance, built from the
 * application context, serves every caller. Reads go through readableDatabase() and writes through
 * database(). cursorToInfo turns rows into UploadFileInfo objects, and toContentValues turns
 * objects back into column values. save combines existsByUid with insert or update, so callers
 * need not know whether a row is already stored. Most failures are printed and reported as false,
 * null or an empty list, except where a query or delete runs outside a try block.
 */
package com.gartetor.cloud.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.upload.entity.UploadFileInfo;

import java.util.ArrayList;
import java.util.List;

public class UploadFileDao {

	/**
	 * Created lazily by getInstance and then reused for the life of the process.
	 */
	private static UploadFileDao instance;
	private CloudDatabase dbHelper;

	/**
	 * Synchronized on the class, so two first calls racing each other still build only one
	 * instance. The application context is kept, not the context passed in.
	 */
	public static synchronized UploadFileDao getInstance(Context context) {
		if (instance == null) {
			instance = new UploadFileDao(context.getApplicationContext());
		}
		return instance;
	}

	private UploadFileDao(Context context) {
		dbHelper = CloudDatabase.getInstance(context);
	}

	/**
	 * There are three outcomes for callers to handle: null when the database is not open, an empty
	 * list when the query throws or matches nothing, and otherwise one entry per matching row.
	 */
	public List<UploadFileInfo> getListByUid(String uid) {
		SQLiteDatabase db = dbHelper.readableDatabase();
		if (!db.isOpen()) {
			return null;
		}
		List<UploadFileInfo> list = new ArrayList<UploadFileInfo>();
		Cursor c = null;
		try {
			c = db.query("upload", null, "uid = ?", new String[] { String.valueOf(uid) }, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c == null) {
			return list;
		}
		// The cursor is closed on the empty path too, before returning, so it is not left open.
		if (c.getCount() == 0) {
			c.close();
			return list;
		}
		while (c.moveToNext()) {
			list.add(cursorToInfo(c));
		}
		c.close();
		return list;
	}
	/**
	 * The int is matched in its string form, so type 3 is queried as "3". Unlike getListByUid, an
	 * exception from the query is not caught here and reaches the caller.
	 */
	public List<UploadFileInfo> getListByType(int type) {
		List<UploadFileInfo> list = new ArrayList<UploadFileInfo>();
		SQLiteDatabase db = dbHelper.readableDatabase();
		if (!db.isOpen()) {
			return null;
		}
		Cursor c = db.query("upload", null, "type = ?", new String[] { String.valueOf(type) }, null, null, null);
		while (c.moveToNext()) {
			list.add(cursorToInfo(c));
		}
		c.close();
		return list;
	}
	/**
	 * Reads the row the cursor currently points at, looking each column up by name. The cursor
	 * must therefore be placed on a row and include all eight columns. A null cursor gives null.
	 */
	public UploadFileInfo cursorToInfo(Cursor c) {
		UploadFileInfo uploadFileInfo = null;
		if (c != null) {
			uploadFileInfo = new UploadFileInfo();
			uploadFileInfo.setUpid(c.getString(c.getColumnIndex("uid")));
			uploadFileInfo.setTitle(c.getString(c.getColumnIndex("title")));
			uploadFileInfo.setLocalPath(c.getString(c.getColumnIndex("localpath")));
			uploadFileInfo.setAutor(c.getString(c.getColumnIndex("autor")));
			uploadFileInfo.setFileType(c.getInt(c.getColumnIndex("type")));
			uploadFileInfo.setCompleted(c.getInt(c.getColumnIndex("complete")));
			uploadFileInfo.setOwner(c.getString(c.getColumnIndex("owner")));
			uploadFileInfo.setUploadTime(c.getLong(c.getColumnIndex("uploadTime")));
		}
		return uploadFileInfo;
	}
	/**
	 * Returns false when the database is not open, when the query throws, or when no row has the
	 * uid. A failure therefore looks the same as an absent row.
	 */
	public synchronized boolean existsByUid(String uid) {
		SQLiteDatabase db = dbHelper.readableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		Cursor c = null;
		try {
			c = db.query("upload", null, "uid = ?", new String[] { String.valueOf(uid) }, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c == null) {
			return false;
		}
		int result = c.getCount();
		c.close();
		return result > 0;
	}
	/**
	 * SQLiteDatabase.insert returns the new row ID, or -1 on error, so only a positive ID counts
	 * as success.
	 */
	public synchronized boolean insert(UploadFileInfo uploadFileInfo) {
		SQLiteDatabase db = dbHelper.database();
		if (!db.isOpen()) {
			return false;
		}
		ContentValues values = toContentValues(uploadFileInfo);
		boolean result = false;
		try {
			long size = db.insert("upload", null, values);
			if (size > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Null string fields are left out of the values instead of being written as NULL, so an update
	 * keeps whatever those columns already hold. complete and uploadTime are always written.
	 */
	public ContentValues toContentValues(UploadFileInfo uploadFileInfo) {
		ContentValues values = new ContentValues();
		if(uploadFileInfo.getUpid() != null){
			values.put("uid", uploadFileInfo.getUpid());
		}
		if(uploadFileInfo.getTitle() != null){
			values.put("title", uploadFileInfo.getTitle());
		}
		if(uploadFileInfo.getLocalPath() != null){
			values.put("localpath", uploadFileInfo.getLocalPath());
		}
		if(uploadFileInfo.getLocalPath() != null){
			values.put("type", uploadFileInfo.getFileType());
		}
		if(uploadFileInfo.getOwner() != null){
			values.put("owner", uploadFileInfo.getOwner());
		}
		
		values.put("complete", uploadFileInfo.getCompleted());
		values.put("uploadTime", uploadFileInfo.getUploadTime());
		return values;
	}
	/**
	 * Only the first matching row is returned. It is null when the database is not open, the
	 * cursor is null, or no row matches.
	 */
	public synchronized UploadFileInfo getByUid(String uid) {
		SQLiteDatabase db = dbHelper.readableDatabase();
		if (!db.isOpen()) {
			return null;
		}
		Cursor c = db.query("upload", null, "uid = ?", new String[] { uid }, null, null, null);
		if (c == null) {
			return null;
		}
		UploadFileInfo uploadFileInfo = null;
		if (c.moveToNext()) {
			uploadFileInfo = cursorToInfo(c);
		}
		c.close();
		return uploadFileInfo;
	}
	/**
	 * Inserts when no row has this upid and updates otherwise, returning the result of whichever
	 * call ran.
	 */
	public boolean save(UploadFileInfo uploadFileInfo) {
		if(!existsByUid(uploadFileInfo.getUpid())){
			return insert(uploadFileInfo);
		}else{
			return update(uploadFileInfo);
		}
	}
	/**
	 * True only when at least one row with the object's upid was changed.
	 */
	public boolean update(UploadFileInfo uploadFileInfo) {
		SQLiteDatabase db = dbHelper.database();
		if (!db.isOpen()) {
			return false;
		}
		ContentValues values = toContentValues(uploadFileInfo);
		boolean result = false;
		try {
			long size = db.update("upload", values, "uid = ?", new String[] { uploadFileInfo.getUpid() });
			if (size > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Writes only the complete column, leaving the row's other columns untouched. Returns false
	 * when no row has that id.
	 */
	public boolean updateCompleted(String uploadid, int completed) {
		SQLiteDatabase db = dbHelper.database();
		if (!db.isOpen()) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("complete", completed);
		boolean result = false;
		try {
			long size = db.update("upload", values, "uid = ?", new String[] { uploadid });
			if (size > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Writes only the uploadTime column. Returns false when no row has that id.
	 */
	public boolean updateUploadTime(String uploadid, long uploadTime) {
		SQLiteDatabase db = dbHelper.database();
		if (!db.isOpen()) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("uploadTime", uploadTime);
		boolean result = false;
		try {
			long size = db.update("upload", values, "uid = ?", new String[] { uploadid });
			if (size > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Also returns false when the table was already empty, not only when the database is closed.
	 */
	public synchronized boolean deleteAll() {
		SQLiteDatabase db = dbHelper.database();
		if (!db.isOpen()) {
			return false;
		}
		long size = db.delete("upload", null, null);
		return (size > 0);
	}
	/**
	 * False when the database is closed or when no row has that id.
	 */
	public synchronized boolean deleteByUid(String uploadid) {
		SQLiteDatabase db = dbHelper.database();
		if (!db.isOpen()) {
			return false;
		}
		long size = db.delete("upload", "uid = ?", new String[] { uploadid });
		return (size > 0);
	}
	// A missing row counts as complete.
	public boolean isIncomplete(String uploadId) {
		SQLiteDatabase db = dbHelper.readableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		Cursor c = null;
		try {
			c = db.query("upload", new String[] { "complete" }, "uid = ?", new String[] { uploadId }, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A closed database or a failed query also reports false.
		if (c == null) {
			return false;
		}
		int success = 1;
		if(c.moveToFirst()){
			success = c.getInt(0);
		}
		c.close();
		
		// Any stored value other than 1, for example 0 or 2, counts as incomplete.
		return success != 1;
	}
}
