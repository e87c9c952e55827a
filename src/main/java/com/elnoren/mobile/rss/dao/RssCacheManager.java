/*
 * Process-wide singleton that owns the RSS cache SQLite database and manages tables whose names
 * are a fixed prefix plus an id, such as "site"+creator and scannedRecords+owner. It opens the
 * database through a private SQLiteOpenHelper that takes its name and version from RssCacheSchema.
 * The constructor opens the writable database right away, so table creation or upgrade runs on the
 * first getInstance call. onCreate builds the subscription, action-history and user-setting
 * tables. Any version change rebuilds action history and user settings, drops every "site" table
 * and creates the default app table, so those rows are lost.
 */
package com.elnoren.mobile.rss.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.core.dao.DbTableHelper;
import com.elnoren.mobile.app.cache.AppTable;
import com.elnoren.mobile.rss.dao.RssCacheSchema.RssActionHistoryTable;
import com.elnoren.mobile.rss.dao.RssCacheSchema.RssScannedRecordTable;
import com.elnoren.mobile.rss.dao.RssCacheSchema.RssSiteTable;
import com.elnoren.mobile.rss.dao.RssCacheSchema.RssSubscriptionTable;
import com.elnoren.mobile.rss.dao.RssCacheSchema.RssUserSettingTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RssCacheManager {
	private RssCacheOpenHelper dbHelper = null;
	private Context context = null;
	
	/**
	 * Created lazily under the class lock in getInstance; the only instance.
	 */
	private static RssCacheManager instance;
	

	private RssCacheManager(Context context){
		this.context = context;
		this.openDatabase();
	}
	
	/**
	 * Synchronized, so concurrent first calls build a single instance; it keeps the application
	 * context, so no Activity is held for the life of the process.
	 */
	public synchronized static RssCacheManager getInstance(Context context){
		if (instance == null)
			instance = new RssCacheManager(context.getApplicationContext());
		
		return instance;
	}
	
	/**
	 * The table name is "site"+creator, so creator "42" gives "site42", laid out as RssSiteTable;
	 * a null creator creates nothing.
	 */
	public void createSiteTable(SQLiteDatabase db, String creator){
		if (creator == null)
			return;

		String tableName = "site" + creator;
		DbTableHelper.createTable(db, new RssSiteTable(), tableName);
	}
	
	/**
	 * Lists tables whose names start with "app" and strips "app" to get the id, so "app17" gives
	 * "17".
	 */
	public List<String> getSiteIds() {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select name from sqlite_master where type='table' and name like 'app%';";
		Cursor c = db.rawQuery(sql, null);
		if(c==null  ) {
			return null;
		}
		
		List<String> siteIds = new ArrayList<String>();
		while( c.moveToNext() ) {
			String tableName = c.getString(c.getColumnIndex("name"));
			String siteId = tableName.replace("app", "");
			siteIds.add(siteId);
		}
		c.close();
		
		return siteIds;
	}

	/**
	 * Renames only when the old table exists and the new name is free, so an existing table is
	 * never overwritten; in every other case nothing happens and nothing is reported.
	 */
	public void renameSiteTable(String oldSiteId, String newSiteId) {
		SQLiteDatabase db = this.getReadableDatabase();
		boolean isOldSiteExist = tableExists(db, "site"+oldSiteId);
		boolean isNewSiteExist = tableExists(db, "site"+newSiteId);
		if(isOldSiteExist && !isNewSiteExist) {
			String sql = "alter table '" + "site"+oldSiteId + "' rename to '" + "site"+newSiteId + "';";
			db.execSQL(sql);
		}
    }
	
	/**
	 * Parameterized count against sqlite_master; a null cursor, no row or a zero count all mean
	 * the table is absent.
	 */
	private boolean  tableExists(SQLiteDatabase db, String tableName) {
		String sql =  "select count(*) from sqlite_master where type='table' and name = ?;";
		Cursor c = db.rawQuery(sql, new String[]{tableName});
		boolean isExist = c!=null && c.moveToFirst() && c.getInt(0) > 0; 
		c.close();
		
		return isExist;
	}
	/**
	 * Drops every table whose name starts with "site", including the base "site" table. Names are
	 * wrapped in double quotes before being passed to dropTable.
	 */
	private void dropSiteTables(SQLiteDatabase db) {
		
		String sql = "select name from sqlite_master where type='table' and name like 'site%';";
		Cursor c = db.rawQuery(sql, null);
		if(c == null)
			return;
		
		while(c.moveToNext()){
			String tableName = c.getString(c.getColumnIndex("name"));
			String formatedName = String.format("\"%s\"", tableName);
			DbTableHelper.dropTable(db, new RssSiteTable(), formatedName);
		}
		
		c.close();
	}
	
	/**
	 * Each owner gets its own table, scannedRecords+owner, with the RssScannedRecordTable layout.
	 */
	public void createScannedRecords(SQLiteDatabase db, String owner) {
		DbTableHelper.createTable(db, new RssScannedRecordTable(), RssScannedRecordTable.TABLE_NAME + owner);
	}
	
	/**
	 * All three accessors lazily build the same helper; the first open is what makes
	 * SQLiteOpenHelper run onCreate or onUpgrade.
	 */
	public SQLiteDatabase getWritableDatabase() throws SQLException {
		if(dbHelper == null){
			dbHelper = new RssCacheOpenHelper(context,RssCacheSchema.DB_NAME);
		}
		return dbHelper.getWritableDatabase();
	}
	
	public SQLiteDatabase openDatabase() {
		if(dbHelper == null){
			dbHelper = new RssCacheOpenHelper(context,RssCacheSchema.DB_NAME);
		}
		return dbHelper.getWritableDatabase();
	}
	
	public SQLiteDatabase getReadableDatabase(){
		if(dbHelper == null){
			dbHelper = new RssCacheOpenHelper(context,RssCacheSchema.DB_NAME);
		}
		return dbHelper.getReadableDatabase();
	}
	
	/**
	 * The readable database, opened as openDatabase opens the writable one.
	 */
	public SQLiteDatabase openReadableDatabase() {
		return getReadableDatabase();
	}

	/**
	 * Does nothing; the helper and its database are not closed here.
	 */
	public void close2(){
	}
	
	/**
	 * An inner, non-static class, so onUpgrade can call the outer dropSiteTables.
	 */
	private class RssCacheOpenHelper extends SQLiteOpenHelper{

		public RssCacheOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		
		public RssCacheOpenHelper(Context context, String name){
			this(context, name,RssCacheSchema.DB_VERSION);
		}
		
		public RssCacheOpenHelper(Context context, String name, int version){
			this(context, name, null, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			DbTableHelper.createTable(db, new RssSubscriptionTable(),null);	
			DbTableHelper.createTable(db, new RssActionHistoryTable(),null);
			DbTableHelper.createTable(db, new RssUserSettingTable(),null);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The subscription table is created during an upgrade only when the target version is
			// 2; it is never dropped here, so its rows survive upgrades.
			if( newVersion == 2 ) {
				DbTableHelper.createTable(db, new RssSubscriptionTable(),null);
			}
			
			// Drop then recreate: action-history and user-setting rows are lost. The site tables
			// are only dropped, and are rebuilt later one creator at a time through
			// createSiteTable.
			DbTableHelper.dropTable(db, new RssActionHistoryTable(), null);
			dropSiteTables(db);
			DbTableHelper.dropTable(db, new RssUserSettingTable(),null);
			DbTableHelper.createTable(db, new RssActionHistoryTable(),null);
			DbTableHelper.createTable(db, new RssUserSettingTable(),null);
			DbTableHelper.createDefaultTable(db, new AppTable());
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Downgrade reuses the upgrade path, so any version change rebuilds the same tables
			// instead of SQLiteOpenHelper's default downgrade failure.
			onUpgrade(db, oldVersion, newVersion);			
		}
		
	}
}
