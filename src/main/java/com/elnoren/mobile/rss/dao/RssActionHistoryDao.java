/*
 * Keeps a log of actions in the rss_action_history SQLite table, one row per action with id,
 * action code, owner, resource type and uuid. One process-wide instance, built from the
 * application context, creates the table when constructed and then works through the shared
 * RssCacheManager. Callers record an action with insert and test for it with exists using the
 * uuid, owner and action triple. They remove actions by id, by that triple, or all at once; write
 * methods are synchronized on the instance.
 */
package com.elnoren.mobile.rss.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.DbTableHelper;
import com.elnoren.mobile.rss.RssActionHistory;

import java.util.ArrayList;
import java.util.List;

public class RssActionHistoryDao {

    /**
     * Created lazily by getInstance under the class lock and kept for the life of the process.
     */
    private static RssActionHistoryDao instance;

    private RssCacheManager dbHelper;

    private RssActionHistoryDao(Context context) {
        dbHelper = RssCacheManager.getInstance(context);
        SQLiteDatabase db = dbHelper.openDatabase();
        try {
            // Errors from table creation are printed and swallowed, so construction never fails
            // because of them.
            DbTableHelper.createTable(db, new RssCacheSchema.RssActionHistoryTable(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static RssActionHistoryDao getInstance(Context context) {
        if (instance == null)
            instance = new RssActionHistoryDao(context.getApplicationContext());
        return instance;
    }

    public List<RssActionHistory> listByOwner(String owner) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Returns null, not an empty list, when the database is closed or no cursor comes back; an
        // owner with no rows gives an empty list.
        if (!db.isOpen())
            return null;

        Cursor cursor = db.query("rss_action_history",
                null, "owner = ?", new String[]{owner}, null, null, null);
        if (cursor == null)
            return null;

        List<RssActionHistory> list = new ArrayList<RssActionHistory>();
        while (cursor.moveToNext()) {
            RssActionHistory actionHistory = fromCursor(cursor);
            list.add(actionHistory);
        }
        cursor.close();
        return list;
    }

    public RssActionHistory fromCursor(Cursor cursor) {
        RssActionHistory actionHistory = new RssActionHistory();
        actionHistory.setId(cursor.getLong(cursor.getColumnIndex("id")));
        actionHistory.setAction(cursor.getInt(cursor.getColumnIndex("action")));
        actionHistory.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
        actionHistory.setType(cursor.getInt(cursor.getColumnIndex("resourceType")));
        actionHistory.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
        return actionHistory;
    }

    public synchronized boolean insert(RssActionHistory actionHistory) {
        SQLiteDatabase db = dbHelper.openDatabase();
        if (!db.isOpen())
            return false;
        ContentValues cv = new ContentValues();
        cv.put("id", actionHistory.getId());
        cv.put("action", actionHistory.getAction());
        cv.put("owner", actionHistory.getOwner());
        cv.put("resourceType", actionHistory.getType());
        cv.put("uuid", actionHistory.getUuid());

        long rowId = db.insert("rss_action_history", null, cv);
        // SQLiteDatabase.insert returns -1 on failure, so a failed insert reports false.
        return rowId > 0;
    }


    public boolean exists(String uuid, String owner, int action) {
        SQLiteDatabase db = dbHelper.openDatabase();
        if (!db.isOpen())
            return false;
        Cursor cursor = db.query("rss_action_history",
                null, "uuid = ? and owner = ? and action = ?",
                new String[]{uuid, owner, String.valueOf(action)}, null, null, null);

        if (cursor == null)
            return false;

        // Any matching row counts, so several rows with the same triple still give true.
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    public synchronized boolean clear() {
        SQLiteDatabase db = dbHelper.openDatabase();
        if (!db.isOpen())
            return false;
        int count = db.delete("rss_action_history", null, null);
        // Reports false when nothing was deleted, so clearing an already empty table returns
        // false.
        return count > 0;
    }

    public synchronized boolean deleteById(long id) {
        SQLiteDatabase db = dbHelper.openDatabase();
        if (!db.isOpen())
            return false;
        // The long id is turned into a string because selection arguments are bound as strings.
        int count = db.delete("rss_action_history", "id = ?", new String[]{id + ""});
        return count > 0;
    }

    public synchronized boolean delete(String uuid, String owner, int action) {
        SQLiteDatabase db = dbHelper.openDatabase();
        if (!db.isOpen())
            return false;
        int count = db.delete("rss_action_history",
                "uuid = ? and owner = ? and action = ?",
                new String[]{uuid, owner, action + ""});
        return count > 0;
    }
}
