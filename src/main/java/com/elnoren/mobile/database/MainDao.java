package com.elnoren.mobile.database;

import android.content.Context;

import android.database.Cursor;

import com.elnoren.core.dao.BaseDao;

/**
 * Base of the DAOs of the main database (DatabaseManager).
 */
public class MainDao extends BaseDao {

    protected final DatabaseManager mainDatabase;
    protected final DatabaseManager dbHelper;
    protected final DatabaseManager databaseManager;

    public MainDao(Context context) {
        DatabaseManager db = DatabaseManager.getInstance(context);
        this.mainDatabase = db;
        this.dbHelper = db;
        this.databaseManager = db;
    }

    /**
     * The first column of the first row as an int (0 when there is no row); closes the cursor.
     */
    public int queryForInt(Cursor cursor) {
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
