package com.elnoren.mobile.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.core.dao.DbTableHelper;
import com.elnoren.core.dao.TableDefinition;

/**
 * One of the app's SQLite databases: creates its tables from their definitions and upgrades them
 * (a table's own onUpgrade first; if it does not handle the step, missing columns are added).
 * The DAOs reach the database through the accessor names they were written with; all of them
 * open the same helper.
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {

    private final Context context;

    protected DatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
    }

    /** The tables this database holds. */
    protected abstract TableDefinition[] getTables();

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (TableDefinition table : getTables()) {
            DbTableHelper.createTable(db, table, null);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (TableDefinition table : getTables()) {
            if (!table.onUpgrade(db, oldVersion, newVersion)) {
                DbTableHelper.upgradeTable(db, table, null);
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public Context getAppContext() {
        return context;
    }

    public SQLiteDatabase getReadableDb() {
        return getReadableDatabase();
    }

    public SQLiteDatabase getWritableDb() {
        return getWritableDatabase();
    }

    public SQLiteDatabase readDatabase() {
        return getReadableDatabase();
    }

    public SQLiteDatabase writeDatabase() {
        return getWritableDatabase();
    }

    public SQLiteDatabase getReadDatabase() {
        return getReadableDatabase();
    }

    public SQLiteDatabase getWriteDatabase() {
        return getWritableDatabase();
    }

    /**
     * The readable database, or null (the error printed) when it cannot be opened.
     */
    public SQLiteDatabase getReadableDatabaseSafely() {
        try {
            return getReadableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The writable database, or null (the error printed) when it cannot be opened.
     */
    public SQLiteDatabase getWritableDatabaseSafely() {
        try {
            return getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        }
    }
}
