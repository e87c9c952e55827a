package com.gartetor.scholarship.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartetor.scholarship.database.SearchHistoryContract.SearchHistoryTable;
import com.gartetor.scholarship.database.SearchHistoryContract.TableBase;

import java.sql.SQLException;

/**
 * Shared access to the scholarship database. Creates the search history table
 * and adds missing columns to it when the database is upgraded or downgraded.
 */
public class SearchDatabase {
	private static SearchDatabase sInstance;
	private DatabaseHelper dbHelper = null;
	private Context appContext = null;

	private SearchDatabase(Context c) {
		appContext = c;
		openWritableDatabase();
	}

	/**
	 * Returns the one shared instance, created on first call. The application context is kept so
	 * the singleton never holds on to an activity.
	 */
	public static synchronized SearchDatabase getInstance(Context c) {
		if (sInstance == null) {
			sInstance = new SearchDatabase(c.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Creates the search history table if it does not exist yet.
	 * 
	 * @param db
	 *            the SQLiteDatabase to create the table in
	 */
	public void createTables(SQLiteDatabase db) {
		// The column list comes from the table description, so adding a name and type there is
		// enough for new installs.
		db.execSQL(new StringBuffer("CREATE TABLE IF NOT EXISTS ").append(SearchHistoryTable.TABLE_NAME).append("(")
				.append(buildColumnDefinitions(new SearchHistoryContract.SearchHistoryTable())).append(")").toString());
	}

	/**
	 * Joins each column name with the type at the same index, e.g. "keyword" and " text" give
	 * "keyword text". Types carry their own leading space. An empty string is returned when either
	 * array is null or empty.
	 */
	private String buildColumnDefinitions(TableBase tb) {
		StringBuffer sb = new StringBuffer();
		String[] columns = tb.getColumns();
		String[] dataTypes = tb.getColumnTypes();
		if (columns != null && dataTypes != null && columns.length > 0 && dataTypes.length > 0) {
			sb.append(columns[0]);
			sb.append(dataTypes[0]);
			// Walks the names only, so the types array must be at least as long as the names
			// array.
			for (int i = 1; i < columns.length; i++) {
				sb.append(",").append(columns[i]).append(dataTypes[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * 返回数据库中是否存在此表
	 * */
	private boolean tableExists(SQLiteDatabase db, String tableName) {
		// The name is bound as an argument, so it is matched as a literal value.
		Cursor cursor = db.rawQuery(
				"select name from sqlite_master where type='table' and name = ?", new String[] { tableName });
		if (cursor != null) {
			boolean exist = cursor.getCount() > 0;
			cursor.close();
			return exist;
		}
		return false;
	}

	/**
	 * Adds every column of the given table description that the existing
	 * table does not have yet, using "alter table" statements so that the
	 * stored data is kept.
	 * 
	 * @param db
	 *            the database that is being updated
	 * @param table
	 *            the description of the table
	 * @param anotherTableNme
	 *            the name of the table to alter, or null to use the name of
	 *            the description
	 */
	private void addMissingColumns(SQLiteDatabase db, TableBase table, String anotherTableNme) {
		/* All updates to the database should be "alter table" statements */
		String tableName = anotherTableNme == null ? table.getTableName() : anotherTableNme;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("pragma table_info (" + tableName + ")", null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		if (cursor != null) {
			StringBuffer sb = new StringBuffer(" ADD ");
			// Sized from the row count, one entry per existing column.
			String[] existingColumns = new String[cursor.getCount()];
			int index = 0;
			while (cursor.moveToNext()) {
				existingColumns[index] = cursor.getString(cursor.getColumnIndex("name"));
				index++;
			}
			cursor.close();

			String[] tableColumns = table.getColumns();
			String[] tableColumnTypes = table.getColumnTypes();
			for (int i = 0; i < tableColumns.length; i++) {
				String tcColumn = tableColumns[i];
				// Truncates back to the five characters of " ADD " so each statement holds a
				// single column.
				sb.setLength(5);// i.e., ' ADD '
				boolean columnExists = false;
				for (String eclumn : existingColumns) {
					if (eclumn.equals(tcColumn)) {
						columnExists = true;
						break;
					}
				}
				if (!columnExists) {
					sb.append(tcColumn).append(tableColumnTypes[i]);
					// Each missing column gets its own ALTER TABLE, since SQLite adds only one
					// column per statement.
					db.execSQL("ALTER TABLE " + tableName + sb.toString());
				}
			}
		}
	}

	/**
	 * Same as openWritableDatabase; the helper is created lazily on first use.
	 */
	public SQLiteDatabase requireWritableDatabase() throws SQLException {
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(appContext, SearchHistoryContract.DATABASE_NAME);
		}
		return dbHelper.getWritableDatabase();
	}

	public SQLiteDatabase openWritableDatabase() {
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(appContext, SearchHistoryContract.DATABASE_NAME);
		}
		return dbHelper.getWritableDatabase();
	}

	public SQLiteDatabase openReadableDatabase() {
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(appContext, SearchHistoryContract.DATABASE_NAME);
		}
		return dbHelper.getReadableDatabase();
	}

	/**
	 * The helper is shared by every user of the singleton, so closing here would break other
	 * callers.
	 */
	public void close() {
		// Does nothing; the shared helper stays open.
	}

	/**
	 * This class helps open, create, and upgrade the database file.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		public DatabaseHelper(Context context, String name) {
			// Always opens at schema version 1, so onUpgrade and onDowngrade run only if this
			// number changes.
			this(context, name, 1);
		}

		public DatabaseHelper(Context context, String name, int version) {
			this(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only alters a table that already exists; a missing table is created later by
			// createTables.
			if (tableExists(db, SearchHistoryTable.TABLE_NAME)) {
				addMissingColumns(db, new SearchHistoryContract.SearchHistoryTable(), null);
			}
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A downgrade runs the same column check, so columns are added and never dropped.
			onUpgrade(db, oldVersion, newVersion);
		}
	}
}
