/*
 * Reads and writes rows of the download-assist table, turning each row's four text columns into a
 * BookDownloadAssistInfo and back. getInstance creates one shared instance from the application
 * context. The databaseManager inherited from MainDao supplies a readable handle for lookups and a
 * writable handle for changes. Lookups by ssid or dxNumber return the first matching row or null.
 * save treats ssid as the key, choosing update when a row with that ssid exists and insert
 * otherwise. The write methods are synchronized on the instance; the reads are not.
 */
package com.elnoren.mobile.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.database.MainDao;
import com.elnoren.mobile.book.download.BookDownloadAssistInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloadAssistDao extends MainDao {

    /**
     * Private so that getInstance is the only way to create the DAO.
     */
    private DownloadAssistDao(Context context) {
        super(context);
    }

    /**
     * Because getInstance passes the application context, this cached instance holds no reference
     * to the caller's Activity.
     */
    private static DownloadAssistDao instance;

    /**
     * Synchronized on the class so that two threads cannot both see null and build two instances;
     * the context passed on later calls is ignored.
     */
    public synchronized static DownloadAssistDao getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadAssistDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns null when the database is not open, the cursor is null or no row has this ssid;
     * otherwise the fields come from the first matching row, and any further rows with the same
     * ssid are ignored.
     */
    public BookDownloadAssistInfo getBySsid(String ssid) {
        SQLiteDatabase db = databaseManager.getReadableDatabase();
        if (!db.isOpen()) return null;
        String selection = DownloadAssistTable.COLUMN_SSID + " = ?";
        String[] selectionArgs = {ssid};
        Cursor cursor = null;

        BookDownloadAssistInfo info = null;
        try {
            cursor = db.query(DownloadAssistTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
            if (cursor == null) return null;
            // Returning from inside the try still runs the finally block, so the cursor is closed
            // on this path as well.
            if (cursor.getCount() == 0) {
                return null;
            }
            info = new BookDownloadAssistInfo();
            if (cursor.moveToFirst()) {
                info.setDxNumber(cursor.getString(cursor.getColumnIndex(DownloadAssistTable.COLUMN_DX_NUMBER)));
                info.setUnitId(cursor.getString(cursor.getColumnIndex(DownloadAssistTable.COLUMN_UNIT_ID)));
                info.setSsId(cursor.getString(cursor.getColumnIndex(DownloadAssistTable.COLUMN_SSID)));
                info.setExtraInfo(cursor.getString(cursor.getColumnIndex(DownloadAssistTable.COLUMN_EXTRA)));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * Same lookup as getBySsid, keyed on dxNumber instead. Writes only check ssid, so two rows can
     * share a dxNumber, and then only the first one the query returns is used.
     */
    public BookDownloadAssistInfo getByDxNumber(String dxNumber) {
        SQLiteDatabase db = databaseManager.getReadableDatabase();
        if (!db.isOpen()) return null;
        String selection = DownloadAssistTable.COLUMN_DX_NUMBER + " = ?";
        String[] selectionArgs = {dxNumber};
        Cursor cursor = null;

        BookDownloadAssistInfo info = null;
        try {
            cursor = db.query(DownloadAssistTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
            if (cursor == null) return null;
            if (cursor.getCount() == 0) {
                return null;
            }
            info = new BookDownloadAssistInfo();
            if (cursor.moveToFirst()) {
                info.setDxNumber(cursor.getString(cursor.getColumnIndex(DownloadAssistTable.COLUMN_DX_NUMBER)));
                info.setUnitId(cursor.getString(cursor.getColumnIndex(DownloadAssistTable.COLUMN_UNIT_ID)));
                info.setSsId(cursor.getString(cursor.getColumnIndex(DownloadAssistTable.COLUMN_SSID)));
                info.setExtraInfo(cursor.getString(cursor.getColumnIndex(DownloadAssistTable.COLUMN_EXTRA)));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * Gives null rather than an empty list when the table is empty or the database is not open, so
     * callers must check for null. Rows come in whatever order the unsorted query returns them.
     */
    public List<BookDownloadAssistInfo> getAll() {
        SQLiteDatabase db = databaseManager.getReadableDatabase();
        if (!db.isOpen()) return null;
        Cursor cursor = null;

        List<BookDownloadAssistInfo> infos = null;
        try {
            cursor = db.query(DownloadAssistTable.TABLE_NAME, null, null, null, null, null, null);
            if (cursor == null) return null;
            if (cursor.getCount() == 0) {
                return null;
            }
            infos = new ArrayList<>();
            // A fresh cursor sits before the first row, so moveToNext visits every row once,
            // starting with the first.
            while (cursor.moveToNext()) {
                BookDownloadAssistInfo info = new BookDownloadAssistInfo();
                info.setDxNumber(cursor.getString(cursor.getColumnIndex(DownloadAssistTable.COLUMN_DX_NUMBER)));
                info.setUnitId(cursor.getString(cursor.getColumnIndex(DownloadAssistTable.COLUMN_UNIT_ID)));
                info.setSsId(cursor.getString(cursor.getColumnIndex(DownloadAssistTable.COLUMN_SSID)));
                info.setExtraInfo(cursor.getString(cursor.getColumnIndex(DownloadAssistTable.COLUMN_EXTRA)));
                infos.add(info);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return infos;
    }

    /**
     * Runs the full query and counts the matching rows. A closed database or a null cursor reports
     * false, the same as no match.
     */
    public boolean hasSsid(String ssid) {
        SQLiteDatabase db = databaseManager.getReadableDatabase();
        if (!db.isOpen()) return false;
        String selection = DownloadAssistTable.COLUMN_SSID + " = ?";
        String[] selectionArgs = {ssid};
        Cursor cursor = null;
        int count;
        try {
            cursor = db.query(DownloadAssistTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
            if (cursor == null) return false;
            count = cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count > 0;
    }

    /**
     * Same check as hasSsid, applied to the dxNumber column.
     */
    public boolean hasDxNumber(String dxNumber) {
        SQLiteDatabase db = databaseManager.getReadableDatabase();
        if (!db.isOpen()) return false;
        String selection = DownloadAssistTable.COLUMN_DX_NUMBER + " = ?";
        String[] selectionArgs = {dxNumber};
        Cursor cursor = null;
        int count;
        try {
            cursor = db.query(DownloadAssistTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
            if (cursor == null) return false;
            count = cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count > 0;
    }

    /**
     * Upsert keyed on ssid. For example, saving an info whose ssid is "s1" when a row with ssid
     * "s1" exists overwrites all four columns of that row; otherwise a new row is added. info must
     * be non-null, because its ssid is read first.
     */
    public boolean save(BookDownloadAssistInfo info) {
        if (hasSsid(info.getSsId())) {
            return update(info);
        } else {
            return insert(info);
        }
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on error, so a failure gives false. No
     * existing-ssid check is made here, so calling this directly can add a second row with the
     * same ssid.
     */
    public synchronized boolean insert(BookDownloadAssistInfo info) {
        SQLiteDatabase db = databaseManager.getWritableDatabase();
        if (!db.isOpen()) return false;
        ContentValues values = new ContentValues();
        values.put(DownloadAssistTable.COLUMN_DX_NUMBER, info.getDxNumber());
        values.put(DownloadAssistTable.COLUMN_UNIT_ID, info.getUnitId());
        values.put(DownloadAssistTable.COLUMN_SSID, info.getSsId());
        values.put(DownloadAssistTable.COLUMN_EXTRA, info.getExtraInfo());
        return db.insert(DownloadAssistTable.TABLE_NAME, null, values) > 0;
    }

    /**
     * Rewrites every row whose ssid matches, writing the same ssid back into its column. It
     * returns true if at least one row changed. When no row matches it returns false and inserts
     * nothing.
     */
    public synchronized boolean update(BookDownloadAssistInfo info) {
        SQLiteDatabase db = databaseManager.getWritableDatabase();
        if (!db.isOpen()) return false;
        String where = DownloadAssistTable.COLUMN_SSID + " = ?";
        ContentValues values = new ContentValues();
        values.put(DownloadAssistTable.COLUMN_DX_NUMBER, info.getDxNumber());
        values.put(DownloadAssistTable.COLUMN_UNIT_ID, info.getUnitId());
        values.put(DownloadAssistTable.COLUMN_SSID, info.getSsId());
        values.put(DownloadAssistTable.COLUMN_EXTRA, info.getExtraInfo());
        return db.update(DownloadAssistTable.TABLE_NAME, values, where, new String[]{info.getSsId()}) > 0;
    }

    /**
     * A null where clause deletes every row, and the result is the number of rows deleted. An
     * already-empty table therefore reports false even though nothing failed.
     */
    public synchronized boolean deleteAll() {
        SQLiteDatabase db = databaseManager.getWritableDatabase();
        if (!db.isOpen()) return false;
        return db.delete(DownloadAssistTable.TABLE_NAME, null, null) > 0;
    }

    /**
     * True only when at least one row with this ssid was removed.
     */
    public synchronized boolean deleteBySsid(String ssid) {
        SQLiteDatabase db = databaseManager.getWritableDatabase();
        if (!db.isOpen()) return false;
        String where = DownloadAssistTable.COLUMN_SSID + " = ?";
        return db.delete(DownloadAssistTable.TABLE_NAME, where, new String[]{ssid}) > 0;
    }

    public void release() {

    }
}
