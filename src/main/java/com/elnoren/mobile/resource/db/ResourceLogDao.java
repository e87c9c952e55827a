package com.elnoren.mobile.resource.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.DbTableHelper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.database.MainDao;
import com.elnoren.mobile.resource.ui.ResourceLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to the tb_resource_log table, which holds a user's resource log entries.
 * Entries with top_sign = 1 are pinned, entries with top_sign = 0 are not.
 */

public class ResourceLogDao extends MainDao {
    /**
     * Maps one tb_resource_log row to a ResourceLog. The mapper is static and shared, so it must
     * not keep per-row state.
     */
    public static final RowMapper<ResourceLog> logMapper = new AbstractRowMapper() {
        public Object mapRow(Cursor cursor) throws SQLiteException {
            return readLog(cursor);
        }

        public ResourceLog readLog(Cursor cursor) throws SQLiteException {
            ResourceLog log = new ResourceLog();
            log.setUserId(getString(cursor, "user_id"));
            log.setCataid(getString(cursor, "cataid"));
            log.setKey(getString(cursor, "resource_key"));
            log.setResourceJson(getString(cursor, "resource_json"));
            log.setUpdateTime(getLong(cursor, "update_time"));
            log.setTopSign(getInt(cursor, "top_sign"));
            log.setOrderNumber(getInt(cursor, "order_number"));
            log.setRecordCount(getInt(cursor, "record_count"));
            return log;
        }
    };

    private static ResourceLogDao instance;

    /**
     * The instance is built on the application context, so it does not hold on to an Activity.
     */
    public static ResourceLogDao getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceLogDao(context.getApplicationContext());
        }
        return instance;
    }

    public ResourceLogDao(Context context) {
        super(context);
        // Table setup runs in the constructor, so it happens before any method here touches
        // tb_resource_log.
        DbTableHelper.createTable(mainDatabase.getWritableDatabase(), new TableCreator(), "tb_resource_log");
    }

    private ContentValues toContentValues(ResourceLog entry) {
        ContentValues cv = new ContentValues();
        cv.put("user_id", entry.getUserId());
        cv.put("cataid", entry.getCataid());
        cv.put("resource_key", entry.getKey());
        cv.put("resource_json", entry.getResourceJson());
        cv.put("update_time", entry.getUpdateTime());
        cv.put("top_sign", entry.getTopSign());
        cv.put("order_number", entry.getOrderNumber());
        cv.put("record_count", entry.getRecordCount());
        return cv;
    }

    /**
     * Deletes the entries of the catalogs 100000024 and 100000023.
     */
    public void deleteDefaultCatas() {
        SQLiteDatabase readableDb = mainDatabase.getReadableDatabase();
        // Removes the rows of these two catalog ids for every user, not just one.
        readableDb.delete("tb_resource_log", "cataid = ?  OR cataid = ? ", new String[]{"100000024", "100000023"});
    }

    /**
     * Returns the user's 50 most recently updated entries.
     */
    public List<ResourceLog> queryTopByUser(String userId) {
        SQLiteDatabase readableDb = mainDatabase.getReadableDatabase();
        // Pinned and unpinned entries are mixed here and ranked by update_time alone. The user id
        // is the only bound argument.
        Cursor c = readableDb.rawQuery("SELECT * FROM tb_resource_log"
                + " WHERE " + getUserClause()
                + " ORDER BY update_time DESC LIMIT 50", new String[]{userId});
        return query(c, logMapper);
    }

    /**
     * Returns all pinned entries of the user by ascending order number.
     */
    public List<ResourceLog> queryTop(String userId) {
        return queryTopWithLimit(userId, 0);
    }

    /**
     * Returns the pinned entries of the user by ascending order number; a limit of 0 or less means no limit.
     */
    public List<ResourceLog> queryTopWithLimit(String userId, int limit) {
        // Example: a limit of 10 appends " LIMIT 10", while 0 or a negative value appends nothing.
        String limitClause = "";
        if (limit > 0) {
            limitClause = " LIMIT " + limit;
        }
        SQLiteDatabase readableDb = mainDatabase.getReadableDatabase();
        // The arguments must follow getTopClause: user id first, then the top sign "1".
        Cursor c = readableDb.rawQuery("SELECT * FROM tb_resource_log"
                        + " WHERE " + getTopClause()
                        + " ORDER BY order_number ASC" + limitClause,
                new String[]{userId, "1"});
        return query(c, logMapper);
    }

    /**
     * Returns all unpinned entries of the user by ascending order number.
     */
    public List<ResourceLog> queryNormal(String userId) {
        return queryNormalWithLimit(userId, 0);
    }

    /**
     * Returns the unpinned entries of the user by ascending order number; a limit of 0 or less means no limit.
     */
    public List<ResourceLog> queryNormalWithLimit(String userId, int limit) {
        String limitClause = "";
        if (limit > 0) {
            limitClause = " LIMIT " + limit;
        }
        SQLiteDatabase readableDb = mainDatabase.getReadableDatabase();
        // This uses the top-sign clause with "0", so only unpinned entries are returned.
        Cursor c = readableDb.rawQuery("SELECT * FROM tb_resource_log"
                        + " WHERE " + getTopClause()
                        + " ORDER BY order_number ASC" + limitClause,
                new String[]{userId, "0"});
        return query(c, logMapper);
    }

    public ResourceLog findByKey(String userId, String cataid, String key) {
        SQLiteDatabase readableDb = mainDatabase.getReadableDatabase();
        Cursor c = readableDb.query("tb_resource_log", null, getKeyClause(), new String[]{userId, cataid, key}, null, null, null);
        ResourceLog resourceLog = null;
        // Only the first matching row is read. The method returns null when nothing matches.
        if (c.moveToNext()) {
            resourceLog = logMapper.mapRow(c);
        }
        c.close();
        return resourceLog;
    }

    /**
     * Returns the order number after the highest pinned one, or 0 if nothing is pinned.
     */
    public int nextOrderNumber(String userId) {
        SQLiteDatabase readableDb = mainDatabase.getReadableDatabase();
        // Sorting descending puts the highest pinned order number first. Example: with pinned
        // numbers 2, 5 and 9 the result is 10, so a newly pinned entry sorts after the others.
        Cursor c = readableDb.rawQuery("SELECT * FROM tb_resource_log"
                + " WHERE " + getTopClause()
                + " ORDER BY order_number DESC", new String[]{userId, "1"});
        ResourceLog topLog = null;
        if (c.moveToNext()) {
            topLog = logMapper.mapRow(c);
        }
        c.close();
        if (topLog == null) {
            return 0;
        }
        return topLog.getOrderNumber() + 1;
    }

    /**
     * Returns the order number before the lowest unpinned one, or 0 if there is none.
     */
    public int prevOrderNumber(String userId) {
        SQLiteDatabase readableDb = mainDatabase.getReadableDatabase();
        // Sorting ascending puts the lowest unpinned order number first. Example: with unpinned
        // numbers 3, 4 and 8 the result is 2, so a new unpinned entry sorts before the others. The
        // result can go to zero or below.
        Cursor c = readableDb.rawQuery("SELECT * FROM tb_resource_log"
                + " WHERE " + getTopClause()
                + " ORDER BY order_number ASC", new String[]{userId, "0"});
        ResourceLog topLog = null;
        if (c.moveToNext()) {
            topLog = logMapper.mapRow(c);
        }
        c.close();
        if (topLog == null) {
            return 0;
        }
        return topLog.getOrderNumber() - 1;
    }

    /**
     * Keeps only the first maxCount unpinned entries of the user, by ascending order number.
     */
    public void keepNormalLogs(String userId, int maxCount) {
        SQLiteDatabase writableDb = mainDatabase.getWritableDatabase();
        Cursor c = writableDb.rawQuery("SELECT * FROM tb_resource_log"
                        + " WHERE " + getTopClause()
                        + " ORDER BY order_number ASC",
                new String[]{userId, "0"});
        // Nothing is changed when the count is within the limit, including when there are no
        // unpinned rows. A maxCount of 0 or less with any rows removes them all.
        if (c.getCount() <= maxCount) {
            c.close();
            return;
        }
        int index = 0;
        List<ResourceLog> logs = new ArrayList<ResourceLog>();
        // The cursor is in ascending order, so the kept rows have the lowest order numbers.
        // Example: with 5 rows and maxCount 3, the first 3 are kept.
        while (c.moveToNext() && index < maxCount) {
            ResourceLog ResourceLog = logMapper.mapRow(c);
            logs.add(ResourceLog);
            index++;
        }
        c.close();
        // All unpinned rows of the user are removed, and the kept ones are inserted again.
        // Re-inserted rows get new row ids, but their field values stay the same.
        writableDb.execSQL("DELETE FROM tb_resource_log WHERE " + getTopClause(), new String[]{userId, "0"});

        writableDb.beginTransaction();
        for (ResourceLog resourceLog : logs) {
            // Each row is inserted as a separate statement inside the transaction.
            writableDb.insert("tb_resource_log", null, toContentValues(resourceLog));
        }
        writableDb.setTransactionSuccessful();
        writableDb.endTransaction();
    }

    /**
     * Inserts an entry and returns its row id.
     */
    public long insertLog(ResourceLog log) {
        SQLiteDatabase writableDb = mainDatabase.getWritableDatabase();
        return writableDb.insert("tb_resource_log", null, toContentValues(log));
    }

    /**
     * Deletes all entries of the user.
     */
    public int deleteByUser(String userId) {
        SQLiteDatabase writableDb = mainDatabase.getWritableDatabase();
        // Pinned and unpinned entries are both deleted.
        return writableDb.delete("tb_resource_log", getUserClause(), new String[]{userId});
    }

    /**
     * Deletes the user's entries with the given top sign.
     */
    public int deleteByTopSign(String userId, int topSign) {
        SQLiteDatabase writableDb = mainDatabase.getWritableDatabase();
        // The top sign is bound as text, for example "1" or "0".
        return writableDb.delete("tb_resource_log", getTopClause(), new String[]{userId, "" + topSign});
    }

    /**
     * Deletes the user's entry identified by catalog id and resource key.
     */
    public int deleteByKey(String userId, String cataid, String key) {
        SQLiteDatabase writableDb = mainDatabase.getWritableDatabase();
        return writableDb.delete("tb_resource_log", getKeyClause(), new String[]{userId, cataid, key});
    }

    /**
     * Updates the entry matching the user id, catalog id and resource key of the given entry.
     */
    public int updateLog(ResourceLog log) {
        SQLiteDatabase writableDb = mainDatabase.getWritableDatabase();
        // The match uses the entry's own key fields, and every column is overwritten, including
        // the key fields themselves.
        return writableDb.update("tb_resource_log", toContentValues(log),
                getKeyClause(), new String[]{log.getUserId(), log.getCataid(), log.getKey()});
    }

    public String getUserClause() {
        StringBuilder sb = new StringBuilder();
        sb.append("user_id").append(" = ? ");
        return sb.toString();
    }

    /**
     * The placeholder order is user_id, cataid, resource_key. Argument arrays must follow this
     * order.
     */
    public String getKeyClause() {
        StringBuilder sb = new StringBuilder();
        sb.append("user_id").append(" = ? ").append("AND ");
        sb.append("cataid").append(" = ? ").append("AND ");
        sb.append("resource_key").append(" = ? ");
        return sb.toString();
    }

    /**
     * The placeholder order is user_id, top_sign. Argument arrays must follow this order.
     */
    public String getTopClause() {
        StringBuilder sb = new StringBuilder();
        sb.append("user_id").append(" = ? ").append("AND ");
        sb.append("top_sign").append(" = ? ");
        return sb.toString();
    }
}
