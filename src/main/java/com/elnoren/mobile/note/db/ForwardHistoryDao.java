/*
 * Stores forward history entries in the tb_note_topic_history table through a database helper
 * owned by each instance, with rows addressed by user, id and target type. Rows carry a top_sign
 * pin flag and an order_number. Pinned lists sort by order_number ascending, while the user and
 * target type listings sort by update_time, newest first. The insert, update, query, find and
 * delete methods catch any Exception, print it, and return -1, null or an empty list.
 * trimUnpinned, nextTopOrder and minOrderBefore let errors reach the caller, and the last two
 * derive an order number just above the pinned rows or just below the unpinned ones.
 */
package com.elnoren.mobile.note.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.dao.ForwardHistoryContract;
import com.elnoren.mobile.group.dao.ForwardHistoryDbHelper;

import java.util.ArrayList;
import java.util.List;

public class ForwardHistoryDao {
    /**
     * Each dao builds its own ForwardHistoryDbHelper from the given context; nothing here is
     * shared between instances.
     */
    private ForwardHistoryDbHelper dbHelper;
    public ForwardHistoryDao(Context context) {
        dbHelper = new ForwardHistoryDbHelper(context);
    }

    /**
     * insert forward history item
     */
    public long insertHistory(ForwardHistory forwardHistory) {
        // Stays -1 if anything throws; insert itself also returns -1 when the row is rejected.
        long res = -1;
        try {
            ContentValues values = toContentValues(forwardHistory);
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            // user_id is passed as the null-column hack that insert uses when values is empty.
            long rid = sqLiteDatabase.insert("tb_note_topic_history",
                    "user_id", values);
            res = rid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    private ContentValues toContentValues(ForwardHistory forwardHistory) {
        ContentValues values = new ContentValues();
        values.put("user_id", forwardHistory.getUserId());
        values.put("id", forwardHistory.getId());
        values.put("target_type", forwardHistory.getTargetType());
        values.put("json", forwardHistory.getJson());
        values.put("update_time", forwardHistory.getUpdateTime());
        values.put("top_sign", forwardHistory.getTopSign());
        values.put("order_number", forwardHistory.getOrderNumber());
        return values;
    }

    /**
     * update forwardhistory item.
     */
    public long updateHistory(ForwardHistory forwardHistory) {
        // Replaces every column of the rows matching user, id and target type. Returns the number
        // of rows changed, 0 when none match, or -1 on an exception.
        long res = -1;
        try {
            ContentValues values = toContentValues(forwardHistory);
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            long rid = sqLiteDatabase.update("tb_note_topic_history",
                    values, "user_id = ? AND id = ? AND target_type = ? ", new String[]{forwardHistory.getUserId(), forwardHistory.getId()
                            , forwardHistory.getTargetType() + ""});
            res = rid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public List<ForwardHistory> queryAll(String useId) {
        // A limit of 0 makes queryByUser return all of the user's rows.
        return queryByUser(useId, 0);
    }

    /**
     * A limit above 0 is appended as a SQL LIMIT, and 0 or less means no limit. Both branches sort
     * by update_time, newest first.
     */
    public List<ForwardHistory> queryByUser(String useId, int limit) {
        List<ForwardHistory> list = new ArrayList<>();
        try {
            SQLiteDatabase dataBase = dbHelper.getReadableDatabase();
            Cursor cursor;
            if (limit > 0) {
                cursor = dataBase.rawQuery("SELECT * FROM tb_note_topic_history WHERE user_id = ? ORDER BY update_time DESC LIMIT " + limit, new String[]{useId});

            } else {
                cursor = dataBase.query("tb_note_topic_history"
                        , ForwardHistoryContract.Columns.ALL_COLUMNS
                        , "user_id = ? "
                        , new String[]{useId}
                        , null, null
                        , "update_time DESC");
            }
            while (cursor.moveToNext()) {
                ForwardHistory forwardHistory = fromCursor(cursor);
                list.add(forwardHistory);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Columns are looked up by name on each row, so every query that feeds this method must return
     * all seven columns.
     */
    private ForwardHistory fromCursor(Cursor cursor) {
        ForwardHistory forwardHistory = new ForwardHistory();
        forwardHistory.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        forwardHistory.setId(cursor.getString(cursor.getColumnIndex("id")));
        forwardHistory.setTargetType(cursor.getInt(cursor.getColumnIndex("target_type")));
        forwardHistory.setJson(cursor.getString(cursor.getColumnIndex("json")));
        forwardHistory.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
        forwardHistory.setTopSign(cursor.getInt(cursor.getColumnIndex("top_sign")));
        forwardHistory.setOrderNumber(cursor.getInt(cursor.getColumnIndex("order_number")));
        return forwardHistory;
    }

    /**
     * Only unpinned lists (topSign 0) get the LIMIT, and any other topSign returns all matching
     * rows. The limit goes in as written, so in SQLite a limit of 0 returns no rows and a negative
     * one returns all.
     */
    public List<ForwardHistory> queryByTopSign(String userId, int topSign, int limit) {
        List<ForwardHistory> list = new ArrayList<>();
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            String sql = topSign == 0 ?
                    "SELECT * FROM tb_note_topic_history WHERE user_id = ? AND top_sign = ?  ORDER BY order_number ASC LIMIT " + limit :
                    "SELECT * FROM tb_note_topic_history WHERE user_id = ? AND top_sign = ?  ORDER BY order_number ASC";
            Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{userId, topSign + ""});
            while (cursor.moveToNext()) {
                ForwardHistory forwardHistory = fromCursor(cursor);
                list.add(forwardHistory);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the first row matching all three keys, or null if none match or the query threw.
     */
    public ForwardHistory findOne(String userId, String id, int targetType) {
        ForwardHistory forwardHistory = null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            Cursor cursor = sqLiteDatabase.query("tb_note_topic_history"
                    , ForwardHistoryContract.Columns.ALL_COLUMNS
                    , "user_id = ? AND id = ? AND target_type = ? "
                    , new String[]{userId, id, targetType + ""}
                    , null, null
                    , null);
            if (cursor.moveToNext()) {
                forwardHistory = fromCursor(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return forwardHistory;
    }

    public List<ForwardHistory> queryByTargetType(String userId, int targetType, int limit) {
        List<ForwardHistory> list = new ArrayList<>();
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            Cursor cursor;
            if (limit > 0) {
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM tb_note_topic_history WHERE user_id = ?  AND target_type = ?  ORDER BY update_time DESC LIMIT "
                        + limit, new String[]{userId, targetType + ""});
            } else {
                cursor = sqLiteDatabase.query("tb_note_topic_history"
                        , ForwardHistoryContract.Columns.ALL_COLUMNS
                        , "user_id = ? AND target_type = ? "
                        , new String[]{userId, targetType + ""}, null, null, "update_time DESC");
            }
            while (cursor.moveToNext()) {
                ForwardHistory forwardHistory = fromCursor(cursor);
                list.add(forwardHistory);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * With one type it delegates to queryByTargetType. Otherwise the types are ORed inside
     * parentheses so the OR cannot escape the user_id test: {1, 3} gives "(target_type = ?  or
     * target_type = ? )" with args [userId, "1", "3"].
     */
    public List<ForwardHistory> queryByTargetTypes(String userId, int[] targetTypes, int limit) {
        if (targetTypes.length == 1) {
            return queryByTargetType(userId, targetTypes[0], limit);
        } else {
            List<ForwardHistory> list = new ArrayList<>();
            try {
                List<String> args = new ArrayList<>();
                args.add(userId);
                StringBuilder condition = new StringBuilder("(");
                // An empty array leaves the condition as "()", so the query fails, the catch
                // prints the error, and an empty list comes back.
                for (int i = 0; i < targetTypes.length; i++) {
                    condition.append("target_type = ? ");
                    if (i < targetTypes.length - 1) {
                        condition.append(" or ");
                    }
                    args.add(targetTypes[i] + "");
                }
                condition.append(")");
                SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
                Cursor cursor;
                if (limit > 0) {
                    cursor = sqLiteDatabase.rawQuery("SELECT * FROM tb_note_topic_history WHERE user_id = ?  AND " + condition +
                            " ORDER BY update_time DESC LIMIT " + limit, args.toArray(new String[0]));
                } else {
                    cursor = sqLiteDatabase.query("tb_note_topic_history"
                            , ForwardHistoryContract.Columns.ALL_COLUMNS
                            , "user_id = ? AND " + condition.toString()
                            , args.toArray(new String[0])
                            , null, null, "update_time DESC");
                }
                while (cursor.moveToNext()) {
                    ForwardHistory forwardHistory = fromCursor(cursor);
                    list.add(forwardHistory);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }
    }


    /**
     * Returns the number of rows removed, or -1 if the delete threw.
     */
    public int deleteHistory(String userId, String id, int targetType) {
        int res = -1;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            int rid = sqLiteDatabase.delete("tb_note_topic_history"
                    , "user_id = ? AND id = ? AND target_type = ? "
                    , new String[]{userId, id, targetType + ""});
            res = rid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;

    }

    /**
     * Keeps only the maxCount most recently updated unpinned rows for the user and leaves pinned
     * rows alone. If the user has no more than maxCount unpinned rows, it returns without writing.
     */
    public void trimUnpinned(String userId, int maxCount) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM tb_note_topic_history WHERE user_id = ? AND top_sign = ?  ORDER BY update_time DESC",
                new String[]{userId, "0"});
        if (cursor.getCount() <= maxCount) {
            cursor.close();
            return;
        }
        List<ForwardHistory> list = new ArrayList<>();
        int i = 0;
        // moveToNext runs before the counter test, so at most maxCount rows are copied. Example:
        // with 5 unpinned rows and maxCount 3, the three newest are kept, all five are deleted,
        // and those three are reinserted.
        while (cursor.moveToNext() && i++ < maxCount) {
            ForwardHistory forwardHistory = fromCursor(cursor);
            list.add(forwardHistory);
        }
        cursor.close();

        // This delete runs in the same transaction as the reinsert. If the app dies or a reinsert
        // fails before the commit, the unpinned rows are left as they were.
        sqLiteDatabase.beginTransaction();
        try {
            sqLiteDatabase.execSQL("DELETE FROM tb_note_topic_history WHERE user_id = ? AND top_sign = ? "
                    , new String[]{userId, "0"});
            for (ForwardHistory forwardHistory : list) {
                ContentValues values = toContentValues(forwardHistory);
                // A plain insert would return -1 instead of throwing, and the transaction would
                // then commit without that row. Throwing also carries the error out to the caller.
                sqLiteDatabase.insertOrThrow("tb_note_topic_history", null, values);
            }
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Returns one more than the highest order_number among the user's pinned rows, or 0 if none
     * are pinned; pinned orders 0, 2 and 5 give 6. Only the first row of the descending sort is
     * read.
     */
    public int nextTopOrder(String userId) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM tb_note_topic_history WHERE user_id = ? AND top_sign = ?  ORDER BY order_number DESC",
                new String[]{userId, "1"});
        ForwardHistory forwardHistory = cursor.moveToNext() ? fromCursor(cursor) : null;
        cursor.close();
        return forwardHistory == null ? 0 : forwardHistory.getOrderNumber() + 1;
    }

    //取出普通排序下，ordernumber的最小值-1
    public int minOrderBefore(String userId) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM tb_note_topic_history WHERE user_id = ? AND top_sign = ?  ORDER BY order_number ASC",
                new String[]{userId, "0"});
        ForwardHistory forwardHistory = cursor.moveToNext() ? fromCursor(cursor) : null;
        cursor.close();
        // With no unpinned rows the result is 0. Orders 3 and 7 give 2, and a lowest order of 0
        // gives -1, so results can go negative.
        return forwardHistory == null ? 0 : forwardHistory.getOrderNumber() - 1;
    }


}
