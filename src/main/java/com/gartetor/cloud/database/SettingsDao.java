/*
 * Stores per-owner settings rows and hands them back as CloudFile objects, with owner as the
 * lookup key for every query and update. toValues and fromCursor translate between CloudFile and a
 * row, storing the open flag as 1 or 0. Query and write errors are caught and printed, so callers
 * see false or null instead of an exception. Writes are synchronized on the shared instance;
 * setOpen and update only change an existing row, so insert must have run for that owner first.
 */
package com.gartetor.cloud.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.cloud.CloudFile;
import com.gartetor.cloud.database.CloudSchema.SettingsTable;

public class SettingsDao {

	private static SettingsDao instance;

	private CloudDatabase helper;

	private SettingsDao(Context context) {
		helper = CloudDatabase.getInstance(context);
	}

	public static synchronized SettingsDao getInstance(Context context) {
		if (instance == null) {
			context = context.getApplicationContext();
			instance = new SettingsDao(context);
		}
		return instance;
	}
	public boolean existsForOwner(String owner) {
		SQLiteDatabase db = helper.readableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		Cursor settingsCursor = null;
		try {
			// An exception here, such as from a null owner argument, is printed and leaves the
			// cursor null, so the method returns false.
			settingsCursor = db.query(SettingsTable.TABLE_NAME, null,
					SettingsTable.OWNER + " = ?", new String[] { owner }, null,
					null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (settingsCursor == null) {
			return false;
		}
		if (settingsCursor.getCount() == 0) {
			settingsCursor.close();
			return false;
		}
		settingsCursor.close();
		return true;
	}

	public CloudFile getByOwner(String owner) {
		SQLiteDatabase db = helper.readableDatabase();
		if (!db.isOpen()) {
			return null;
		}
		Cursor settingsCursor = null;
		try {
			settingsCursor = db.query(SettingsTable.TABLE_NAME, null,
					SettingsTable.OWNER + " = ?", new String[] { owner }, null,
					null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (settingsCursor == null) {
			return null;
		}
		if (settingsCursor.getCount() == 0) {
			settingsCursor.close();
			return null;
		}
		CloudFile settings = null;
		// When several rows share an owner, only the first one the query returns is used.
		if (settingsCursor.moveToFirst()) {
			settings = this.fromCursor(settingsCursor);
		}
		settingsCursor.close();
		return settings;
	}

	private CloudFile fromCursor(Cursor cursor) {
		CloudFile settings = new CloudFile();
		settings.setId(cursor.getString(cursor
				.getColumnIndex(SettingsTable.ID)));
		settings.setName(cursor.getString(cursor
				.getColumnIndex(SettingsTable.NAME)));
		settings.setOwner(cursor.getString(cursor
				.getColumnIndex(SettingsTable.OWNER)));
		settings.setOpen(cursor.getInt(cursor.getColumnIndex(SettingsTable.OPEN)) != 0);
		return settings;
	}

	public synchronized boolean insert(CloudFile settings) {
		SQLiteDatabase db = helper.database();
		if (!db.isOpen()) {
			return false;
		}
		ContentValues values = toValues(settings);
		boolean result = false;
		try {
			result = db.insert(SettingsTable.TABLE_NAME, null, values) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public synchronized boolean update(CloudFile settings) {
		SQLiteDatabase db = helper.database();
		if (!db.isOpen()) {
			return false;
		}
		ContentValues values = toValues(settings);
		boolean result = false;
		try {
			// Matches on owner, so every row of that owner receives the same values.
			result = db.update(SettingsTable.TABLE_NAME, values,
					SettingsTable.OWNER + " = ?",
					new String[] { settings.getOwner() }) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private ContentValues toValues(CloudFile settings) {
		ContentValues values = new ContentValues();
		// Null fields are left out: update then keeps those columns as they were, and insert
		// leaves them unset.
		if (settings.getId() != null) {
			values.put(SettingsTable.ID, settings.getId());
		}
		if (settings.getName() != null) {
			values.put(SettingsTable.NAME, settings.getName());
		}
		if (settings.getOwner() != null) {
			values.put(SettingsTable.OWNER, settings.getOwner());
		}
		// The open flag is always written, so update always overwrites the stored flag.
		values.put(SettingsTable.OPEN, settings.isOpen() ? 1 : 0);
		return values;
	}

	public synchronized boolean setOpen(String owner, boolean open) {
		SQLiteDatabase db = helper.database();
		if (!db.isOpen()) {
			return false;
		}

		ContentValues values = new ContentValues();
		// SQLite stores the boolean as 1 or 0, matching what toValues writes.
		values.put(SettingsTable.OPEN, open);
		boolean result = false;
		try {
			result = db.update(SettingsTable.TABLE_NAME, values,
					SettingsTable.OWNER + " = ?",
					new String[] { owner }) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// False when no row has this owner; no row is created.
		return result;
	}

	public boolean isOpen(String owner) {
		SQLiteDatabase db = helper.readableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		Cursor settingsCursor = null;
		try {
			settingsCursor = db.query(SettingsTable.TABLE_NAME,
					new String[] { SettingsTable.OPEN }, SettingsTable.OWNER
							+ " = ?", new String[] { owner }, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (settingsCursor == null) {
			return false;
		}
		if (settingsCursor.getCount() == 0) {
			settingsCursor.close();
			return false;
		}
		// Column 0 is OPEN, the only selected column; an owner with no row already returned false
		// above, the same as a closed flag.
		boolean open = settingsCursor.moveToFirst() && settingsCursor.getInt(0) != 0;
		settingsCursor.close();
		return open;
	}
}
