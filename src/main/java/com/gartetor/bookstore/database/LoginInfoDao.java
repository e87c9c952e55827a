/*
 * Stores OpdsLoginInfo records (uuid, main URL, username, password) in the login_info table, with
 * the same open check, cursor mapping and upsert by uuid used for libraries. A static getInstance
 * lazily creates one shared DAO from the application context. The public constructor still allows
 * separate instances, each with its own helper and connection.
 */
package com.gartetor.bookstore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.bookstore.document.OpdsLoginInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LoginInfoDao {

	private OpdsDbHelper helper;
	private SQLiteDatabase db;
	/**
	 * Set on the first getInstance call and reused after that; close() on it closes the database
	 * for every holder of the shared instance.
	 */
	private static LoginInfoDao instance;
	
	public LoginInfoDao(Context context) {
		// The helper keeps the application context, not the context passed in.
		helper = new OpdsDbHelper(context.getApplicationContext());
		try {
			db = helper.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The context is used only when the instance is first created; later calls ignore it.
	 */
	public static LoginInfoDao getInstance(Context context){
		if(null == instance){
			instance = new LoginInfoDao(context);
		}
		return instance;
	}

	
	/**
	 * Sorted by uuid descending as text, not by insertion order; returns an empty list for an
	 * empty table, and null only when closed.
	 */
	public List<OpdsLoginInfo> getAllLogins() {
		if(!db.isOpen()){
			return null;
		}
		List<OpdsLoginInfo> info = new ArrayList<OpdsLoginInfo>();
		Cursor cursor = db.query(DbContract.LoginInfoTable.table, null, null, 
				null, null, null, " uuid desc");
		if(null == cursor){
			return info;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			cursor = null;
			return info;
		}
		while (cursor.moveToNext()) {
			OpdsLoginInfo login = new OpdsLoginInfo();
			login.setUuid(cursor.getString(cursor.
					getColumnIndex(DbContract.LoginInfoTable.uuidColumn)));
			login.setUsername(cursor.getString(cursor.
					getColumnIndex(DbContract.LoginInfoTable.usernameColumn)));
			login.setPassword(cursor.getString(cursor.
					getColumnIndex(DbContract.LoginInfoTable.passwordColumn)));
			login.setMainUrl(cursor.getString(cursor.
					getColumnIndex(DbContract.LoginInfoTable.mainColumn)));
			info.add(login);
		}
		cursor.close();
		cursor = null;
		return info;
	}

	public OpdsLoginInfo findByUuid(String uid) {
		if(!db.isOpen()){
			return null;
		}
		// String.valueOf turns a null uid into the text "null", so the query matches that text and
		// does not fail on a null argument.
		Cursor cursor = db.query(DbContract.LoginInfoTable.table, null, 
				DbContract.LoginInfoTable.uuidColumn+" = ?", new String []{ String.valueOf(uid)}, 
				null, null, null);
		if(null == cursor){
			return null;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			cursor = null;
			return null;
		}
		OpdsLoginInfo login = new OpdsLoginInfo();
		if (cursor.moveToFirst()) {
			login.setUuid(cursor.getString(cursor.
					getColumnIndex(DbContract.LoginInfoTable.uuidColumn)));
			login.setUsername(cursor.getString(cursor.
					getColumnIndex(DbContract.LoginInfoTable.usernameColumn)));
			login.setPassword(cursor.getString(cursor.
					getColumnIndex(DbContract.LoginInfoTable.passwordColumn)));
			login.setMainUrl(cursor.getString(cursor.
					getColumnIndex(DbContract.LoginInfoTable.mainColumn)));
		}
		cursor.close();
		cursor = null;
		return login;

	}
	
	public int count() {
		if(!db.isOpen()){
			return 0;
		}
		int count = 0;
		Cursor cursor = db.query(DbContract.LoginInfoTable.table, null, null, 
				null, null, null, null);
		if(null == cursor){
			return count;
		}
		count = cursor.getCount();
		cursor.close();
		cursor = null;
		return count;
	}

	/**
	 * Returns true when at least one row has this uuid; false when none does or the database is
	 * closed.
	 */
	public boolean exists(String uid) {
		if(!db.isOpen()){
			return false;
		}
		Cursor cursor = db.query(DbContract.LoginInfoTable.table, null, 
				DbContract.LoginInfoTable.uuidColumn+" = ?", new String []{ String.valueOf(uid)}, 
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
	 * Overwrites username, password and main on the rows with info's uuid; returns true when at
	 * least one row changed.
	 */
	public boolean updateLogin(OpdsLoginInfo info) {
		if(!db.isOpen()){
			return false;
		}
		boolean result = false;
		ContentValues values = new ContentValues();
		values.put(DbContract.LoginInfoTable.usernameColumn, info.getUsername());
		values.put(DbContract.LoginInfoTable.passwordColumn, info.getPassword());
		values.put(DbContract.LoginInfoTable.mainColumn, info.getMainUrl());
		int ret = db.update(DbContract.LoginInfoTable.table, 
				values,
				DbContract.LoginInfoTable.uuidColumn+" = ?", 
				new String []{ String.valueOf(info.getUuid())});
		if (ret> 0){
			result = true;
		}
		return result;		
	}

	public boolean insertLogin(OpdsLoginInfo info) {
		if(!db.isOpen()){
			return false;
		}
		boolean result = false;
		ContentValues values = new ContentValues();
		values.put(DbContract.LoginInfoTable.usernameColumn, info.getUsername());
		values.put(DbContract.LoginInfoTable.passwordColumn, info.getPassword());
		values.put(DbContract.LoginInfoTable.mainColumn, info.getMainUrl());
		values.put(DbContract.LoginInfoTable.uuidColumn, info.getUuid());
		// The rowid stays a long, so no cast is needed; -1 from a failed insert yields false.
		long ret = db.insert(DbContract.LoginInfoTable.table, null, values);
		if (ret > 0){
			result = true;
		}
		return result;
	}
	
	/**
	 * An already empty table also gives false, because zero rows were deleted.
	 */
	public boolean deleteAll() {
		if(!db.isOpen()){
			return false;
		}
		boolean result = false;
		int ret = db.delete(DbContract.LoginInfoTable.table, null, null);
		if (ret > 0){
			result = true;
		}
		return result;
	}

	/**
	 * Closes the helper's database; if this is the shared instance, every holder then gets the
	 * closed-database results.
	 */
	public void close() {
		if(!db.isOpen()){
			return;
		}
		helper.close();
	}

	public boolean deleteByUuid(String uid){
		if(!db.isOpen()){
			return false;
		}
		boolean result = false;
		int ret = db.delete(DbContract.LoginInfoTable.table,
				DbContract.LoginInfoTable.uuidColumn+" = ?", new String[]{ String.valueOf(uid) });
		if (ret > 0){
			result = true;
		}
		return result;
	}

	/**
	 * Updates when exists() finds the uuid, otherwise inserts; returns the result of whichever
	 * call ran.
	 */
	public boolean saveLogin(OpdsLoginInfo login) {
		boolean result = false;
		if(exists(login.getUuid())){
			result = updateLogin(login);
		} else {
			result = insertLogin(login);
		}
		return result;
	}
}
