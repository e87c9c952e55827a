/*
 * Opens the notification-history database through SQLiteOpenHelper and creates its single table
 * the first time the file is created. The table and column names come from NotifyDbContract, so
 * the DAO's queries match the schema built here. The other constructors let a caller pick a
 * different file name, version or cursor factory.
 */
package com.elnoren.mobile.notify.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class NotifyDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "a";

    public NotifyDbHelper(Context context) {
        super(context, NotifyDbContract.DATABASE_NAME, null, NotifyDbContract.DATABASE_VERSION);
    }

    public NotifyDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public NotifyDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    private void createTable(SQLiteDatabase db) {
        // Rows are keyed by an autoincrement _id. Nothing makes user_id, id and target_type unique
        // together, which is why NotifyHistoryDao.save checks for an existing row before
        // inserting.
        String sql = "CREATE TABLE " + NotifyDbContract.TABLE_NAME + " (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                NotifyDbContract.HistoryColumns.COLUMN_USER_ID + " TEXT, " +
                NotifyDbContract.HistoryColumns.COLUMN_TARGET_TYPE + " INTEGER, " +
                NotifyDbContract.HistoryColumns.COLUMN_ID + " TEXT, " +
                NotifyDbContract.HistoryColumns.COLUMN_JSON + " TEXT, " +
                NotifyDbContract.HistoryColumns.COLUMN_UPDATE_TIME + " INTEGER " +
                ");";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
