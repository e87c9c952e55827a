/*
 * SQLiteOpenHelper for the db_book_shelf database at version 1. On first creation it builds only
 * the book sync table, through BookSyncColumns. The three constructors differ only in which name,
 * version and cursor factory they pass to the superclass, and each keeps the context.
 */
package com.elnoren.bookshelf.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookShelfDbHelper extends SQLiteOpenHelper {

    // 数据库标识
    public static final String DB_NAME = "db_book_shelf";

    // 数据库版本
    public static final int DB_VERSION = 1;

    private static final String TAG = "a";

    private Context context;

    /**
     * Uses the DB_NAME and DB_VERSION defaults with no cursor factory.
     */
    public BookShelfDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    public BookShelfDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
    }

    public BookShelfDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建书籍同步表
        BookSyncColumns.createTable(db);
    }

    /**
     * Version changes run no migration here, so the existing schema is left as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
