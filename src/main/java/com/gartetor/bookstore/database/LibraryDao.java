/*
 * Reads and writes OpdsLibraryInfo rows in the libraries table. The constructor opens the writable
 * database through its own OpdsDbHelper. Each method that touches the database first checks
 * db.isOpen() and returns null, 0 or false once close() has run. Queries map cursor columns onto
 * an OpdsLibraryInfo by column name and close the cursor before returning, and saveLibrary chooses
 * update or insert by asking exists() about the uuid.
 */
package com.gartetor.bookstore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gartetor.bookstore.document.OpdsLibraryInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LibraryDao {

	private final String tag = LibraryDao.class.getSimpleName();
	private OpdsDbHelper helper;
	private SQLiteDatabase db;

	public LibraryDao(Context context) {
		helper = new OpdsDbHelper(context);
		try {
			// The checked java.sql.SQLException is only printed; if it is thrown, db stays null.
			db = helper.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns every row, highest morder first, in a new list: the list is empty for an empty
	 * table, and null only when the database is closed. morder sets the order but is not copied
	 * into the returned objects.
	 */
	public List<OpdsLibraryInfo> getAllLibraries() {
		if(!db.isOpen()){
			return null;
		}
		List<OpdsLibraryInfo> info = new ArrayList<OpdsLibraryInfo>();
		Cursor cursor = db.query(DbContract.LibrariesTable.table, null, null, 
				null, null, null, " morder DESC");
		if(null == cursor){
			return info;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			cursor = null;
			return info;
		}
		// A fresh cursor sits before the first row, so the first moveToNext lands on row 0.
		while (cursor.moveToNext()) {
			OpdsLibraryInfo library = new OpdsLibraryInfo();
			library.setUuid(cursor.getString(cursor.
					getColumnIndex(DbContract.LibrariesTable.uuidColumn)));
			library.setTitle(cursor.getString(cursor.
					getColumnIndex(DbContract.LibrariesTable.titleColumn)));
			library.setSummary(cursor.getString(cursor.
					getColumnIndex(DbContract.LibrariesTable.summaryColumn)));
			library.setMainUrl(cursor.getString(cursor.
					getColumnIndex(DbContract.LibrariesTable.mainColumn)));
			library.setSearchUrl(cursor.getString(cursor.
					getColumnIndex(DbContract.LibrariesTable.searchUrlColumn)));
			info.add(library);
		}
		cursor.close();
		cursor = null;
		return info;
	}

	/**
	 * Returns the first row whose uuid equals uid, or null when none matches or the database is
	 * closed.
	 */
	public OpdsLibraryInfo findByUuid(String uid) {
		if(!db.isOpen()){
			return null;
		}
		// String.valueOf turns a null uid into the text "null", so the query looks for a row with
		// that text and does not fail on a null argument.
		Cursor cursor = db.query(DbContract.LibrariesTable.table, null, 
				DbContract.LibrariesTable.uuidColumn+" = ?", new String []{ String.valueOf(uid)}, 
				null, null, null);
		if(null == cursor){
			return null;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			cursor = null;
			return null;
		}
		OpdsLibraryInfo info = new OpdsLibraryInfo();
		if (cursor.moveToFirst()) {
			info.setUuid(cursor.getString(cursor.
					getColumnIndex(DbContract.LibrariesTable.uuidColumn)));
			info.setTitle(cursor.getString(cursor.
					getColumnIndex(DbContract.LibrariesTable.titleColumn)));
			info.setSummary(cursor.getString(cursor.
					getColumnIndex(DbContract.LibrariesTable.summaryColumn)));
			info.setMainUrl(cursor.getString(cursor.
					getColumnIndex(DbContract.LibrariesTable.mainColumn)));
			info.setSearchUrl(cursor.getString(cursor.
					getColumnIndex(DbContract.LibrariesTable.searchUrlColumn)));
		}
		cursor.close();
		cursor = null;
		return info;

	}
	
	/**
	 * Counts by loading every row into a cursor and reading getCount().
	 */
	public int count() {
		if(!db.isOpen()){
			return 0;
		}
		int count = 0;
		Cursor cursor = db.query(DbContract.LibrariesTable.table, null, null, 
				null, null, null, null);
		if(null == cursor){
			 return count;
		}
		count = cursor.getCount();
		cursor.close();
		cursor = null;
		return count;
	}

	public boolean exists(String uid) {
		if(!db.isOpen()){
			return false;
		}
		// Unlike findByUuid, uid is bound as given here, so a null is not turned into "null".
		Cursor cursor = db.query(DbContract.LibrariesTable.table, null, 
				DbContract.LibrariesTable.uuidColumn+" = ?", new String []{ uid}, 
				null, null, null);
		if(null == cursor){
			return false;
		}
		int count = cursor.getCount();
        cursor.close();
        cursor = null;
        return count > 0;
	}

	/**
	 * Overwrites title, summary, main and searchUrl on the rows with info's uuid; morder keeps its
	 * stored value. Returns true when at least one row changed.
	 */
	public boolean updateLibrary(OpdsLibraryInfo info) {
		if(!db.isOpen()){
			return false;
		}
		boolean result = false;
		ContentValues values = new ContentValues();
		values.put(DbContract.LibrariesTable.titleColumn, info.getTitle());
		values.put(DbContract.LibrariesTable.summaryColumn, info.getSummary());
		values.put(DbContract.LibrariesTable.mainColumn, info.getMainUrl());
		values.put(DbContract.LibrariesTable.searchUrlColumn, info.getSearchUrl());
		int ret = db.update(DbContract.LibrariesTable.table, 
				values,
				DbContract.LibrariesTable.uuidColumn+" = ?", 
				new String []{ info.getUuid() });
		if (ret> 0){
			result = true;
		}
		return result;		
	}
	
	
	/**
	 * Changes only the title column of the matching rows.
	 */
	public boolean updateTitle(OpdsLibraryInfo info) {
		if(!db.isOpen()){
			return false;
		}
		boolean result = false;
		ContentValues values = new ContentValues();
		values.put(DbContract.LibrariesTable.titleColumn, info.getTitle());
		int ret = db.update(DbContract.LibrariesTable.table, 
				values,
				DbContract.LibrariesTable.uuidColumn+" = ?", 
				new String []{ info.getUuid() });
		if (ret> 0){
			result = true;
		}
		return result;		
	}

	/**
	 * Writes all six mapped columns, including morder from getOrder().
	 */
	public boolean insertLibrary(OpdsLibraryInfo info) {
		if(!db.isOpen()){
			return false;
		}
		ContentValues values = new ContentValues();
		values.put(DbContract.LibrariesTable.titleColumn, info.getTitle());
		values.put(DbContract.LibrariesTable.summaryColumn, info.getSummary());
		values.put(DbContract.LibrariesTable.mainColumn, info.getMainUrl());
		values.put(DbContract.LibrariesTable.uuidColumn, info.getUuid());
		values.put(DbContract.LibrariesTable.searchUrlColumn, info.getSearchUrl());
		values.put(DbContract.LibrariesTable.morderColumn, info.getOrder());
		// insert returns the new rowid, or -1 on failure; after the int cast, the > 0 test turns
		// that into true or false.
		int ret = (int) db.insert(DbContract.LibrariesTable.table, null, values);
		Log.i(tag,"sqlite library insert " + ret);
		return ret > 0;
	}
	
	/**
	 * An already empty table also gives false, because zero rows were deleted.
	 */
	public boolean deleteAll() {
		if(!db.isOpen()){
			return false;
		}
		boolean result = false;
		int ret = db.delete(DbContract.LibrariesTable.table, null, null);
		if (ret > 0){
			result = true;
		}
		return result;
	}

	/**
	 * Closes the helper and with it the database this DAO holds, so every later call gets the
	 * closed-database result.
	 */
	public void close() {
		if(!db.isOpen()){
			return;
		}
		helper.close();
	}

	/**
	 * In the update branch the stored morder is kept, because updateLibrary does not write it; the
	 * result is that of whichever call ran.
	 */
	public boolean saveLibrary(OpdsLibraryInfo library) {
		boolean result = false;
		if(exists(library.getUuid())){
			result = updateLibrary(library);
		} else {
			result = insertLibrary(library);
		}
		return result;
	}
	
	/**
	 * Logs the deleted row count; returns true when at least one row was removed.
	 */
	public boolean deleteByUuid(String uid){
		if(!db.isOpen()){
			return false;
		}
		boolean result = false;
		int ret = db.delete(DbContract.LibrariesTable.table,
				DbContract.LibrariesTable.uuidColumn+" = ?", new String[]{uid});
		Log.i(tag,"sqlite library delete " + ret);
		if (ret > 0){
			result = true;
		}
		return result;
	}

}
