/*
 * Reads and writes search-history rows in the group_search_history table of the main database
 * through one lazily created instance. There is one row per keyword, with a count and a search
 * time. Every method first checks that the database is open and returns null or false when it is
 * not. The writing methods are synchronized on the instance.
 */
package com.elnoren.mobile.group.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.database.MainDao;

import java.util.ArrayList;
import java.util.List;

public class GroupSearchHistoryDao extends MainDao {
    private static GroupSearchHistoryDao instance;

    private GroupSearchHistoryDao(Context context) {
        super(context);
    }

    /**
     * Synchronized, so concurrent first calls still build only one instance. It keeps the
     * application context, so no Activity is held.
     */
    public synchronized static GroupSearchHistoryDao getInstance(Context context) {
        if (instance == null) {
            instance = new GroupSearchHistoryDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns all records, newest first. It returns null, not an empty list, when the database is
     * closed or no cursor comes back.
     */
    public List<GroupSearchRecord> getAllRecords() {
        SQLiteDatabase db = mainDatabase.getReadableDatabase();

        if (db.isOpen()) {
            Cursor cursor = db.query("group_search_history", null, null,
                    null, null, null, "searchTime desc");
            if (cursor == null) {
                return null;
            }
            List<GroupSearchRecord> records = new ArrayList<>();
            while (cursor.moveToNext()) {
                records.add(cursorToRecord(cursor));
            }

            cursor.close();
            return records;
        }
        return null;
    }

    public GroupSearchRecord cursorToRecord(Cursor cursor) {

        GroupSearchRecord record = new GroupSearchRecord();

        record.setKeyword(cursor.getString(cursor.getColumnIndex("keyword")));
        record.setCount(cursor.getInt(cursor.getColumnIndex("count")));
        record.setSearchTime(cursor.getLong(cursor.getColumnIndex("searchTime")));

        return record;
    }

    /**
     * True when any row holds exactly this keyword.
     */
    public boolean exists(String keyword) {
        SQLiteDatabase db = mainDatabase.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.query("group_search_history", null, "keyword = ?", new String[]{keyword},
                    null, null, null);
            if (cursor == null) {
                return false;
            }
            int count = cursor.getCount();

            cursor.close();

            return count > 0;
        }
        return false;
    }

    /**
     * True when SQLite returns a positive row id; SQLite returns -1 on failure. No duplicate check
     * is made, so callers use exists and update for keywords already stored.
     */
    public synchronized boolean insert(GroupSearchRecord record) {
        SQLiteDatabase db = mainDatabase.getWritableDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();

            values.put("keyword", record.getKeyword());
            values.put("count", record.getCount());
            values.put("searchTime", record.getSearchTime());

            return db.insert("group_search_history", null, values) > 0;
        }
        return false;
    }

    /**
     * Matches by keyword, so the keyword itself cannot be changed this way. Returns true only if a
     * row was changed.
     */
    public synchronized boolean update(GroupSearchRecord person) {
        SQLiteDatabase db = mainDatabase.getWritableDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("keyword", person.getKeyword());
            values.put("count", person.getCount());
            values.put("searchTime", person.getSearchTime());

            return db.update("group_search_history", values,"keyword = ?",
                    new String[]{person.getKeyword()}) > 0;
        }
        return false;
    }

    /**
     * Deletes every row. Returns false when the table was already empty, since zero rows are
     * removed.
     */
    public synchronized boolean clear() {
        SQLiteDatabase db = mainDatabase.getWritableDatabase();
        if (db.isOpen()) {

            return db.delete("group_search_history", null, null) > 0;
        }
        return false;
    }
}
