/*
 * Gives the app one shared handle to the cloud SQLite database and creates or upgrades its upload,
 * settings and search history tables through a private SQLiteOpenHelper. The constructor opens the
 * database at once, so table creation runs on the first getInstance call. The three accessors
 * lazily build the helper and then return a writable or readable database from it.
 */
package com.gartetor.cloud.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.core.dao.DbTableHelper;

import java.sql.SQLException;

public class CloudDatabase {

	private DatabaseHelper helper = null;

	private Context context = null;

	private static volatile CloudDatabase instance = null;

	/**
	 * The first caller's context is kept for the life of the instance; contexts passed later are
	 * ignored.
	 */
	public static CloudDatabase getInstance(Context context) {
		// The null check sits outside the lock and is repeated inside, so only one thread racing
		// here builds the instance.
		if (instance == null) {
			synchronized (CloudDatabase.class) {
				if (instance == null) {
					instance = new CloudDatabase(context);
				}
			}
		}
		return instance;
	}

	private CloudDatabase(Context context) {
		this.context = context;
		this.database();
	}

	/**
	 * Same as database() apart from the declared checked exception, which callers must handle.
	 */
	public SQLiteDatabase writableDatabase() throws SQLException {
		if (helper == null) {
			helper = new DatabaseHelper(context, CloudSchema.DATABASE_NAME);
		}
		return helper.getWritableDatabase();
	}

	public SQLiteDatabase database() {
		if (helper == null) {
			helper = new DatabaseHelper(context, CloudSchema.DATABASE_NAME);
		}
		return helper.getWritableDatabase();
	}

	public SQLiteDatabase readableDatabase() {
		if (helper == null) {
			helper = new DatabaseHelper(context, CloudSchema.DATABASE_NAME);
		}
		return helper.getReadableDatabase();
	}

	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		public DatabaseHelper(Context context, String name) {
			// Pins the version to CloudSchema.DATABASE_VERSION; raising it makes the open step run
			// onUpgrade.
			this(context, name, CloudSchema.DATABASE_VERSION);
		}

		public DatabaseHelper(Context context, String name, int version) {
			this(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			DbTableHelper.createTable(db, new CloudSchema.UploadTable(), null);
			DbTableHelper.createTable(db, new CloudSchema.SettingsTable(), null);
			DbTableHelper.createTable(db, new CloudSchema.SearchHistoryTable(), null);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			DbTableHelper.upgradeTable(db, new CloudSchema.UploadTable(), null);
			DbTableHelper.upgradeTable(db, new CloudSchema.SettingsTable(), null);
			DbTableHelper.upgradeTable(db, new CloudSchema.SearchHistoryTable(), null);
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Routing a downgrade to the upgrade path replaces SQLiteOpenHelper's default, which
			// throws when the stored version is higher.
			onUpgrade(db, oldVersion, newVersion);
		}
	}
}
