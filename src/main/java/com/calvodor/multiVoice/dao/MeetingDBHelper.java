/*
 * Opens the meeting-user SQLite database and creates its table from MeetingUserColumns when
 * needed. Once the database file exists, getWritableDatabase skips SQLiteOpenHelper's own version
 * handling. It opens the file directly, reads the stored version and calls onCreate or onUpgrade
 * itself.
 */
package com.calvodor.multiVoice.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.calvodor.foundation.common.util.RKCloudLog;

import java.io.File;

class MeetingDBHelper extends SQLiteOpenHelper {
	
	private static final String TAG = "MeetingDBHelper";
	
	private static final String DATABASE_NAME = "rkcloud_mutlimeeting_users";
	
	private static final int DATABASE_VERSION = 1;
	
	private File dbFile;
	
	MeetingDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// The file path decides whether getWritableDatabase goes through the helper or opens the
		// file directly.
		dbFile = context.getDatabasePath(DATABASE_NAME);
	}

	/**
	 * 如果未有数据库文件，创建数据库,将当前版本设置为DATABASE_VERSION
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// If execSQL throws, the warning is logged and endTransaction rolls back, because
		// setTransactionSuccessful was never reached.
		db.beginTransaction();
		try {
			db.execSQL(MeetingUserColumns.SQL_TABLE_CREATE);
			db.setVersion(DATABASE_VERSION);
			RKCloudLog.i(TAG, "onCreate()--create table success.");
			db.setTransactionSuccessful();
		} catch (Exception e) {
			RKCloudLog.w(TAG, "onCreate()--create table error, info=" + e.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		if (!dbFile.exists()) { // 如果数据库文件不存在，则直接创建数据库
			return super.getWritableDatabase();
		} else {
			// 数据库已存在时，直接打开并读取版本号，按需自行调用onCreate或onUpgrade
			SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.toString(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			int oldVersion = db.getVersion();

			if (oldVersion == DATABASE_VERSION) { // 如果数据库版本跟当前一致，则返回读写对象即可
				return db;
			} else {
				RKCloudLog.i(TAG, String.format("getWritableDatabase() -- oldVersion: %d, newVersion: %d", oldVersion, DATABASE_VERSION));
				
				// A stored version of 0 means the file has no schema yet, so the table is created.
				// A version above DATABASE_VERSION matches neither branch, and the database is
				// returned as it is.
				if (oldVersion == 0) {
					onCreate(db);
				} else if (oldVersion <= DATABASE_VERSION) {
					onUpgrade(db, oldVersion, DATABASE_VERSION);
				}

				// 修改sqlite的journal模式为WAL(Write-Ahead Logging)，即谓写前日志
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// WAL is turned on only in this path; a matching version returns before
					// reaching it.
					db.enableWriteAheadLogging();
				}
				
				return db;
			}
		}
	}
	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
