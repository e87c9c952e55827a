/*
 * Stores and reads a user's forward-history records in SQLite, through a ForwardHistoryDbHelper
 * that this DAO creates. toContentValues and fromCursor convert between ForwardHistory objects and
 * rows, and every read and write goes through them. A record is keyed by user id, id and target
 * type together. top_sign splits rows into pinned (1) and unpinned (0), order_number orders rows
 * within each group, and update_time orders the recency queries. Most methods catch and print
 * exceptions and return a sentinel, but trimHistory and the two order-number methods let
 * exceptions reach the caller.
 */
package com.elnoren.mobile.group.dao;

import static com.elnoren.mobile.group.dao.ForwardHistoryContract.TABLE_FORWARD_HISTORY;
import static com.elnoren.mobile.group.dao.ForwardHistoryContract.Columns.COLUMN_ID;
import static com.elnoren.mobile.group.dao.ForwardHistoryContract.Columns.COLUMN_JSON;
import static com.elnoren.mobile.group.dao.ForwardHistoryContract.Columns.COLUMN_ORDER_NUMBER;
import static com.elnoren.mobile.group.dao.ForwardHistoryContract.Columns.COLUMN_TARGET_TYPE;
import static com.elnoren.mobile.group.dao.ForwardHistoryContract.Columns.COLUMN_TOP_SIGN;
import static com.elnoren.mobile.group.dao.ForwardHistoryContract.Columns.COLUMN_UPDATE_TIME;
import static com.elnoren.mobile.group.dao.ForwardHistoryContract.Columns.COLUMN_USER_ID;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.dao.ForwardHistoryContract.Columns;

import java.util.ArrayList;
import java.util.List;

public class ForwardHistoryDao {
    private ForwardHistoryDbHelper dbHelper;

    /**
     * Each DAO instance builds its own helper from the given context.
     */
    public ForwardHistoryDao(Context context) {
        dbHelper = new ForwardHistoryDbHelper(context);
    }

    /**
     * Returns the new row id, or -1 when SQLite reports a failure or an exception is caught. The
     * null-column hack is only used for empty values, and toContentValues never produces those
     * because it always puts seven keys.
     */
    public long insert(ForwardHistory forwardHistory) {
        long result = -1;
        try {
            ContentValues values = toContentValues(forwardHistory);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            result = db.insert(TABLE_FORWARD_HISTORY,
                    Columns.COLUMN_USER_ID, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies all seven record fields. _id is not included, so this never sets or changes the row
     * key.
     */
    private ContentValues toContentValues(ForwardHistory forwardHistory) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_USER_ID, forwardHistory.getUserId());
        values.put(COLUMN_ID, forwardHistory.getId());
        values.put(COLUMN_TARGET_TYPE, forwardHistory.getTargetType());
        values.put(COLUMN_JSON, forwardHistory.getJson());
        values.put(COLUMN_UPDATE_TIME, forwardHistory.getUpdateTime());
        values.put(COLUMN_TOP_SIGN, forwardHistory.getTopSign());
        values.put(COLUMN_ORDER_NUMBER, forwardHistory.getOrderNumber());
        return values;
    }

    /**
     * Matches the row by the three key fields and rewrites every column, including the key columns
     * with their same values. Returns the number of rows changed: 0 when no row matches, and -1 on
     * a caught exception.
     */
    public long update(ForwardHistory forwardHistory) {
        long result = -1;
        try {
            ContentValues values = toContentValues(forwardHistory);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The target type is bound as text (2 becomes "2"), and the arguments follow the order
            // of the three placeholders.
            result = db.update(TABLE_FORWARD_HISTORY, values, Columns.COLUMN_USER_ID + " = ? AND "
                    + Columns.COLUMN_ID + " = ? AND "
                    + Columns.COLUMN_TARGET_TYPE + " = ? ", new String[]{
                    forwardHistory.getUserId(), forwardHistory.getId(), forwardHistory.getTargetType() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A limit of 0 makes queryRecent return every row for the user, newest first.
     */
    public List<ForwardHistory> queryByUserId(String userId) {
        return queryRecent(userId, 0);
    }

    /**
     * Returns one user's rows ordered by update_time descending. A limit above 0 caps the count,
     * and zero or a negative limit returns all rows. A caught exception returns the rows gathered
     * so far, possibly none.
     */
    public List<ForwardHistory> queryRecent(String userId, int limit) {
        List<ForwardHistory> forwardHistoryList = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            // The limit is an int concatenated into the SQL text, so only digits reach the
            // statement; the user id stays a bound argument.
            if (limit > 0) {
                cursor = db.rawQuery("SELECT * FROM " + TABLE_FORWARD_HISTORY + " WHERE "
                        + Columns.COLUMN_USER_ID + " = ? ORDER BY "
                        + COLUMN_UPDATE_TIME + " DESC "
                        + "LIMIT " + limit
                        , new String[]{userId});
            } else {
                cursor = db.query(TABLE_FORWARD_HISTORY, Columns.ALL_COLUMNS, Columns.COLUMN_USER_ID + " = ? "
                        , new String[]{userId}, null, null, COLUMN_UPDATE_TIME + " DESC");
            }

            // fromCursor looks up columns by name, so the SELECT * cursor and the ALL_COLUMNS
            // cursor map the same way.
            while (cursor.moveToNext()) {
                ForwardHistory forwardHistory = fromCursor(cursor);
                forwardHistoryList.add(forwardHistory);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return forwardHistoryList;
    }

    /**
     * Reads each column by name rather than by position. _id is not read, so the records returned
     * carry no row key.
     */
    private ForwardHistory fromCursor(Cursor cursor) {
        ForwardHistory forwardHistory = new ForwardHistory();
        forwardHistory.setUserId(cursor.getString(cursor.getColumnIndex(Columns.COLUMN_USER_ID)));
        forwardHistory.setId(cursor.getString(cursor.getColumnIndex(Columns.COLUMN_ID)));
        forwardHistory.setTargetType(cursor.getInt(cursor.getColumnIndex(Columns.COLUMN_TARGET_TYPE)));
        forwardHistory.setJson(cursor.getString(cursor.getColumnIndex(Columns.COLUMN_JSON)));
        forwardHistory.setUpdateTime(cursor.getLong(cursor.getColumnIndex(COLUMN_UPDATE_TIME)));
        forwardHistory.setTopSign(cursor.getInt(cursor.getColumnIndex(COLUMN_TOP_SIGN)));
        forwardHistory.setOrderNumber(cursor.getInt(cursor.getColumnIndex(COLUMN_ORDER_NUMBER)));
        return forwardHistory;
    }

    /**
     * Returns the rows of one pin state ordered by order_number ascending. For topSign 0 the limit
     * is always appended, so a limit of 0 returns no rows. Any other topSign ignores the limit and
     * returns every matching row.
     */
    public List<ForwardHistory> queryByTopSign(String userId, int topSign, int limit) {
        List<ForwardHistory> forwardHistoryList = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            if (topSign == 0) {
                cursor = db.rawQuery("SELECT * FROM " + TABLE_FORWARD_HISTORY + " WHERE "
                                + Columns.COLUMN_USER_ID + " = ? AND "
                                + COLUMN_TOP_SIGN + " = ? "
                                + " ORDER BY " + COLUMN_ORDER_NUMBER + " ASC"
                                + " LIMIT " + limit
                        , new String[]{userId, topSign + ""});
            } else {
                cursor = db.rawQuery("SELECT * FROM " + TABLE_FORWARD_HISTORY + " WHERE "
                                + Columns.COLUMN_USER_ID + " = ? AND "
                                + COLUMN_TOP_SIGN + " = ? "
                                + " ORDER BY " + COLUMN_ORDER_NUMBER + " ASC"
                        , new String[]{userId, topSign + ""});
            }

            while (cursor.moveToNext()) {
                ForwardHistory forwardHistory = fromCursor(cursor);
                forwardHistoryList.add(forwardHistory);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return forwardHistoryList;
    }

    /**
     * Returns the row for the three-part key, or null when none matches or an exception is caught.
     * If several rows match, only the first is read.
     */
    public ForwardHistory find(String userId, String id, int targetType) {
        ForwardHistory forwardHistory = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(TABLE_FORWARD_HISTORY, Columns.ALL_COLUMNS,
                    Columns.COLUMN_USER_ID + " = ? AND "
                            + Columns.COLUMN_ID + " = ? AND "
                            + Columns.COLUMN_TARGET_TYPE + " = ? "
                    , new String[]{userId, id, "" + targetType}, null, null, null);
            if (cursor.moveToNext()) {
                forwardHistory = fromCursor(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return forwardHistory;
    }

    /**
     * Works like queryRecent with an extra target_type filter: newest first, a limit above 0 caps
     * the count, otherwise all matches come back.
     */
    public List<ForwardHistory> queryByTargetType(String userId, int targetType, int limit) {
        List<ForwardHistory> forwardHistoryList = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            if (limit > 0) {
                cursor = db.rawQuery("SELECT * FROM " + TABLE_FORWARD_HISTORY + " WHERE "
                        + Columns.COLUMN_USER_ID + " = ? "
                        + " AND "
                        + COLUMN_TARGET_TYPE + " = ? "
                        + " ORDER BY "
                        + COLUMN_UPDATE_TIME + " DESC "
                        + "LIMIT " + limit
                        , new String[]{userId, targetType + ""});
            } else {
                cursor = db.query(TABLE_FORWARD_HISTORY, Columns.ALL_COLUMNS,
                        Columns.COLUMN_USER_ID + " = ? AND "
                                + Columns.COLUMN_TARGET_TYPE + " = ? "
                        , new String[]{userId, targetType + ""}, null, null, COLUMN_UPDATE_TIME + " DESC");
            }
            while (cursor.moveToNext()) {
                ForwardHistory forwardHistory = fromCursor(cursor);
                forwardHistoryList.add(forwardHistory);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return forwardHistoryList;
    }

    /**
     * Matches rows whose target type is any of the given values. A one-element array is handed
     * straight to queryByTargetType.
     */
    public List<ForwardHistory> queryByTargetTypes(String userId, int[] targetTypes, int limit) {
        if (targetTypes.length == 1) {
            return queryByTargetType(userId, targetTypes[0], limit);
        }
        List<ForwardHistory> forwardHistoryList = new ArrayList<>();
        try {
            List<String> selectionArgs = new ArrayList<>();
            selectionArgs.add(userId);
            // Builds an OR group in parentheses so it binds as one term after the AND. For {1, 3}
            // the clause is "(target_type = ?  or target_type = ? )" and the arguments become
            // [userId, "1", "3"]. userId comes first to match the user_id placeholder ahead of the
            // group.
            StringBuilder selection = new StringBuilder("(");
            for (int i = 0; i < targetTypes.length; i++) {
                selection.append(COLUMN_TARGET_TYPE + " = ? ");
                if (i < targetTypes.length - 1) {
                    selection.append(" or ");
                }
                selectionArgs.add("" + targetTypes[i]);
            }
            selection.append(")");

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            if (limit > 0) {
                cursor = db.rawQuery("SELECT * FROM " + TABLE_FORWARD_HISTORY + " WHERE "
                                + Columns.COLUMN_USER_ID + " = ? "
                                + " AND "
                                + selection
                                + " ORDER BY "
                                + COLUMN_UPDATE_TIME + " DESC "
                                + "LIMIT " + limit
                        , selectionArgs.toArray(new String[]{}));
            } else {
                cursor = db.query(TABLE_FORWARD_HISTORY, Columns.ALL_COLUMNS,
                        Columns.COLUMN_USER_ID + " = ? AND " + selection.toString()
                        , selectionArgs.toArray(new String[]{}), null, null, COLUMN_UPDATE_TIME + " DESC");
            }
            while (cursor.moveToNext()) {
                ForwardHistory forwardHistory = fromCursor(cursor);
                forwardHistoryList.add(forwardHistory);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return forwardHistoryList;
    }

    /**
     * Returns the number of rows removed: 0 if the key matches nothing, and -1 on a caught
     * exception.
     */
    public int delete(String userId, String id, int targetType) {
        int result = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            result = db.delete(TABLE_FORWARD_HISTORY,
                    Columns.COLUMN_USER_ID + " = ? AND "
                            + Columns.COLUMN_ID + " = ? AND "
                            + Columns.COLUMN_TARGET_TYPE + " = ? ",
                    new String[]{userId, id, targetType + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Keeps only the user's maxSize most recently updated unpinned rows; pinned rows are never
     * read or removed. With 25 unpinned rows and maxSize 20, the 20 newest are reinserted and the
     * 5 oldest are gone. Exceptions are not caught here.
     */
    public void trimHistory(String userId, int maxSize) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_FORWARD_HISTORY + " WHERE "
                        + Columns.COLUMN_USER_ID + " = ? AND "
                        + COLUMN_TOP_SIGN + " = ? "
                        + " ORDER BY " + COLUMN_UPDATE_TIME + " DESC"
                , new String[]{userId, 0 + ""});
        // At or under the limit nothing is rewritten, and the transaction is skipped too.
        if (cursor.getCount() <= maxSize) {
            cursor.close();
            return;
        }
        List<ForwardHistory> toKeepHistories = new ArrayList<>();
        int index = 0;
        // The cursor runs newest first, so the first maxSize rows are the ones kept.
        while (cursor.moveToNext() && index < maxSize) {
            ForwardHistory forwardHistory = fromCursor(cursor);
            toKeepHistories.add(forwardHistory);
            index++;
        }
        cursor.close();
        // All unpinned rows are deleted and the kept ones reinserted in one transaction, so a
        // failed reinsert rolls the delete back.
        database.beginTransaction();
        try {
            database.execSQL("DELETE FROM " + TABLE_FORWARD_HISTORY + " WHERE "
                    + Columns.COLUMN_USER_ID + " = ? AND "
                    + COLUMN_TOP_SIGN + " = ? "
                    , new String[]{userId, 0 + ""});
            for (ForwardHistory forwardHistory : toKeepHistories) {
                ContentValues values = toContentValues(forwardHistory);
                // The reinserted values carry no _id, so the rows do not keep their previous row
                // keys.
                database.insertOrThrow(TABLE_FORWARD_HISTORY, null
                        , values);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Gives the order number for a newly pinned row: the highest order_number among pinned rows
     * plus one, so the row sorts last in queryByTopSign's ascending order. Pinned numbers 0, 1 and
     * 4 give 5; with no pinned rows the result is 0.
     */
    public int getNextOrderNumber(String userId) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_FORWARD_HISTORY + " WHERE "
                        + Columns.COLUMN_USER_ID + " = ? AND "
                        + COLUMN_TOP_SIGN + " = ? "
                        + " ORDER BY " + COLUMN_ORDER_NUMBER + " DESC"
                , new String[]{userId, 1 + ""});
        ForwardHistory forwardHistory = null;
        // Only the first row is needed, since it holds the highest order number.
        if (cursor.moveToNext()) {
            forwardHistory = fromCursor(cursor);
        }
        cursor.close();
        if (forwardHistory == null) {
            return 0;
        }
        return forwardHistory.getOrderNumber() + 1;
    }

    /**
     * Gives the order number for a newly unpinned row: the lowest order_number among unpinned rows
     * minus one, so the row sorts first in ascending order. A lowest value of 3 gives 2, a lowest
     * of 0 gives -1, and no unpinned rows gives 0.
     */
    public int getPrevOrderNumber(String userId) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_FORWARD_HISTORY + " WHERE "
                        + Columns.COLUMN_USER_ID + " = ? AND "
                        + COLUMN_TOP_SIGN + " = ? "
                        + " ORDER BY " + COLUMN_ORDER_NUMBER + " ASC"
                , new String[]{userId, 0 + ""});
        ForwardHistory forwardHistory = null;
        if (cursor.moveToNext()) {
            forwardHistory = fromCursor(cursor);
        }
        cursor.close();
        if (forwardHistory == null) {
            return 0;
        }
        return forwardHistory.getOrderNumber() - 1;
    }
}
