package com.elnoren.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for DAOs that run their own SQL on a database the subclass opens.
 */
public abstract class DaoSupport {

    /**
     * The database to read (readOnly) or write.
     */
    protected abstract SQLiteDatabase createSQLiteDatabase(boolean readOnly);

    /**
     * Runs the select with the one ? argument and maps every row.
     */
    public <T> List<T> query(String sql, String arg, RowMapper<T> mapper) {
        Cursor cursor = createSQLiteDatabase(true).rawQuery(sql, new String[]{arg});
        List<T> list = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                list.add(mapper.mapRow(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Whether the select returns at least one row.
     */
    public boolean exist(String sql, String... args) {
        Cursor cursor = createSQLiteDatabase(true).rawQuery(sql, args);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return createSQLiteDatabase(false).insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String... whereArgs) {
        return createSQLiteDatabase(false).update(table, values, whereClause, whereArgs);
    }
}
