/*
 * Defines the sync table schema as column names paired by index with SQL type fragments, and
 * builds its CREATE TABLE statement by joining each name with its fragment.
 */
package com.elnoren.bookshelf.dao;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * 同步表
 *
 */
public class BookSyncColumns implements BaseColumns {

    private BookSyncColumns() {
    }

    public static final String TABLE_NAME = "tb_book_sync";

    public static final String COLUMN_UID = "uid";

    public static final String COLUMN_SOURCE = "source";

    public static final String COLUMN_OPERATE = "operate";

    public static final String COLUMN_KEY = "key";

    public static final String COLUMN_CONTENT = "content";

    public static final String[] COLUMNS = new String[] { _ID, COLUMN_UID,
            COLUMN_SOURCE, COLUMN_OPERATE, COLUMN_KEY, COLUMN_CONTENT, };

    /**
     * Each fragment is appended right after the column name at the same index, so both arrays must
     * keep the same length and order, and every fragment but the last needs its trailing comma.
     */
    public static final String COLUMN_TYPES[] = new String[] { " INTEGER PRIMARY KEY,",/*_ID*/
            " TEXT,", /*uid*/
            " INTEGER,", /*source*/
            " INTEGER,", /*operate*/
            " TEXT," ,/*key*/
            " TEXT" /*content*/};

    /**
     * Yields "CREATE TABLE tb_book_sync (_id INTEGER PRIMARY KEY,uid TEXT,source INTEGER,operate
     * INTEGER,key TEXT,content TEXT);", and execSQL throws if the table already exists.
     */
    public static final void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + TABLE_NAME + " (";
        for (int i = 0; i < COLUMNS.length; i++) {
            sql += COLUMNS[i] + COLUMN_TYPES[i];
        }
        sql += ");";
        db.execSQL(sql);
    }
}
