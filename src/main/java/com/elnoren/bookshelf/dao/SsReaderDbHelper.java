/*
 * SQLiteOpenHelper for the main reader database, which builds its tables through DbTableHelper and
 * the DatabaseContract table classes. Creation makes the book, shelf, classify, recent and book
 * sync tables, plus a unique index on classify names. Every version upgrade passes each table
 * object to DbTableHelper.upgradeTable, whatever the old and new versions are. Downgrades are
 * accepted with no schema change.
 */
package com.elnoren.bookshelf.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.core.dao.DbTableHelper;
import com.elnoren.dao.DatabaseContract.BookSyncTable;
import com.elnoren.dao.DatabaseContract.BookTable;
import com.elnoren.dao.DatabaseContract.ClassifyTable;
import com.elnoren.dao.DatabaseContract.RecentTable;
import com.elnoren.dao.DatabaseContract.ShelfTable;

public class SsReaderDbHelper extends SQLiteOpenHelper {
	public SsReaderDbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		DbTableHelper.createTable(db,new BookTable(),null);
		DbTableHelper.createTable(db,new ShelfTable(),null);
		DbTableHelper.createTable(db,new ClassifyTable(),null);
		DbTableHelper.createTable(db,new RecentTable(),null);
		// This needs t_classifys to exist already, so it stays after the table creation calls
		// above. It makes classify names unique, and a duplicate-name insert then fails.
		db.execSQL("CREATE UNIQUE INDEX t_classifys_name_unique ON t_classifys(name)");

		// 创建书籍同步表
		DbTableHelper.createTable(db,new BookSyncTable(),null);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The same five tables are handed to upgradeTable on every upgrade. No step checks
		// oldVersion or newVersion.
		DbTableHelper.upgradeTable(db,new ShelfTable(),null);
		DbTableHelper.upgradeTable(db,new BookTable(),null);
		DbTableHelper.upgradeTable(db,new ClassifyTable(),null);
		DbTableHelper.upgradeTable(db,new RecentTable(),null);
		DbTableHelper.upgradeTable(db,new BookSyncTable(),null);
	}

	/**
	 * The empty override replaces SQLiteOpenHelper's default, which throws on a downgrade. Opening
	 * with a lower version keeps the current schema.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
