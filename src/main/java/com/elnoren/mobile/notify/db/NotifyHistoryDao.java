/*
 * Reads and writes notification-history rows, each identified by user id, target id and target
 * type. insert, update, delete and the three query methods each lock on the DAO class, so calls
 * from any instance run one at a time. Each of these catches exceptions and returns -1, null or
 * the list built so far instead of throwing. save combines exists, which runs queryOne, with
 * update or insert to give an upsert on that triple. The JSON column is stored and returned as
 * plain text; parsing it is left to the caller.
 */
package com.elnoren.mobile.notify.db;

import static com.elnoren.mobile.notify.db.NotifyDbContract.TABLE_NAME;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elnoren.mobile.notify.NotifyHistory;
import com.elnoren.mobile.notify.db.NotifyDbContract.HistoryColumns;

import java.util.ArrayList;
import java.util.List;

public class NotifyHistoryDao {

    private NotifyDbHelper dbHelper;

    public NotifyHistoryDao(Context context) {
        // Each DAO owns its own helper. The database is opened on the first getReadableDatabase or
        // getWritableDatabase call, not here.
        dbHelper = new NotifyDbHelper(context);
    }

    public long insert(NotifyHistory history) {
        // Locking the class object rather than this makes all instances share one lock.
        synchronized (NotifyHistoryDao.class) {
            long retId;
            try {
                ContentValues values = new ContentValues();
                values.put(HistoryColumns.COLUMN_USER_ID, history.getUserId());
                values.put(HistoryColumns.COLUMN_ID, history.getId());
                values.put(HistoryColumns.COLUMN_TARGET_TYPE, history.getTargetType());
                values.put(HistoryColumns.COLUMN_JSON, history.getJson());
                values.put(HistoryColumns.COLUMN_UPDATE_TIME, history.getUpdateTime());
                // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
                // user_id is passed as the null-column hack used when the value set is empty.
                retId = dbHelper.getWritableDatabase().insert(TABLE_NAME, HistoryColumns.COLUMN_USER_ID, values);
            } catch (Exception e) {
                e.printStackTrace();
                retId = -1;
            }
            return retId;
        }
    }

    public long update(NotifyHistory history) {
        synchronized (NotifyHistoryDao.class) {
            long retId;
            try {
                ContentValues values = new ContentValues();
                values.put(HistoryColumns.COLUMN_USER_ID, history.getUserId());
                values.put(HistoryColumns.COLUMN_ID, history.getId());
                values.put(HistoryColumns.COLUMN_TARGET_TYPE, history.getTargetType());
                values.put(HistoryColumns.COLUMN_JSON, history.getJson());
                values.put(HistoryColumns.COLUMN_UPDATE_TIME, history.getUpdateTime());
                // It matches on the same triple it writes, so only json and update_time can
                // change. The type is bound as text, so 3 becomes "3". The result is the number of
                // rows changed, which is 0 when none matched and -1 only if an exception was
                // thrown.
                retId = dbHelper.getWritableDatabase().update(TABLE_NAME, values, HistoryColumns.COLUMN_USER_ID + " = ? AND " +
                        HistoryColumns.COLUMN_ID + " = ? AND " +
                        HistoryColumns.COLUMN_TARGET_TYPE + " = ? ", new String[]{history.getUserId(), history.getId(), "" + history.getTargetType()});
            } catch (Exception e) {
                e.printStackTrace();
                retId = -1;
            }
            return retId;
        }
    }

    public List<NotifyHistory> queryByUser(String userId) {
        synchronized (NotifyHistoryDao.class) {
            NotifyHistory history = null;
            // The list is created up front, so the caller gets a non-null list that is empty when
            // the user has no rows or the query fails before reading any.
            List<NotifyHistory> list = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = dbHelper.getReadableDatabase().query(TABLE_NAME,
                        HistoryColumns.PROJECTION,
                        HistoryColumns.COLUMN_USER_ID + " = ? ",
                        new String[]{userId},
                        null, null, null);
                // No order is requested, so rows come back in whatever order SQLite yields. On an
                // exception the rows read so far are still returned.
                while (cursor.moveToNext()) {
                    history = new NotifyHistory();
                    // Columns are looked up by name, so the order of PROJECTION does not matter
                    // when reading.
                    history.setUserId(cursor.getString(cursor.getColumnIndex(HistoryColumns.COLUMN_USER_ID)));
                    history.setId(cursor.getString(cursor.getColumnIndex(HistoryColumns.COLUMN_ID)));
                    history.setTargetType(cursor.getInt(cursor.getColumnIndex(HistoryColumns.COLUMN_TARGET_TYPE)));
                    history.setJson(cursor.getString(cursor.getColumnIndex(HistoryColumns.COLUMN_JSON)));
                    history.setUpdateTime(cursor.getLong(cursor.getColumnIndex(HistoryColumns.COLUMN_UPDATE_TIME)));
                    list.add(history);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }
    }

    public NotifyHistory queryOne(String userId, String id, int targetType) {
        synchronized (NotifyHistoryDao.class) {
            NotifyHistory history = null;
            Cursor cursor = null;
            try {
                cursor = dbHelper.getReadableDatabase().query(TABLE_NAME,
                        HistoryColumns.PROJECTION,
                        HistoryColumns.COLUMN_USER_ID + " = ? AND " +
                                HistoryColumns.COLUMN_ID + " = ? AND " +
                                HistoryColumns.COLUMN_TARGET_TYPE + " = ? ",
                        new String[]{userId,id, "" + targetType},
                        null, null, null);
                // Each matching row overwrites history, so with duplicates the last row read wins.
                // No match or an exception gives null.
                while (cursor.moveToNext()) {
                    history = new NotifyHistory();
                    history.setUserId(cursor.getString(cursor.getColumnIndex(HistoryColumns.COLUMN_USER_ID)));
                    history.setId(cursor.getString(cursor.getColumnIndex(HistoryColumns.COLUMN_ID)));
                    history.setTargetType(cursor.getInt(cursor.getColumnIndex(HistoryColumns.COLUMN_TARGET_TYPE)));
                    history.setJson(cursor.getString(cursor.getColumnIndex(HistoryColumns.COLUMN_JSON)));
                    history.setUpdateTime(cursor.getLong(cursor.getColumnIndex(HistoryColumns.COLUMN_UPDATE_TIME)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return history;
        }
    }

    public int delete(String userId, String id, int targetType) {
        synchronized (NotifyHistoryDao.class) {
            int retId;
            try {
                // Returns the number of deleted rows, or -1 if an exception was thrown.
                retId = dbHelper.getWritableDatabase().delete(TABLE_NAME,
                        HistoryColumns.COLUMN_USER_ID + " = ? AND " +
                                HistoryColumns.COLUMN_ID + " = ? AND " +
                                HistoryColumns.COLUMN_TARGET_TYPE + " = ? ",
                        new String[]{userId, id, "" + targetType});
            } catch (Exception e) {
                e.printStackTrace();
                retId = -1;
            }
            return retId;
        }
    }

    public List<NotifyHistory> queryByUserOrdered(String userId) {
        synchronized (NotifyHistoryDao.class) {
            NotifyHistory history = null;
            List<NotifyHistory> list = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = dbHelper.getReadableDatabase().query(TABLE_NAME,
                        HistoryColumns.PROJECTION,
                        HistoryColumns.COLUMN_USER_ID + " = ?",
                        new String[]{userId},
                        null, null, HistoryColumns.COLUMN_UPDATE_TIME + " asc");
                while (cursor.moveToNext()) {
                    history = new NotifyHistory();
                    history.setUserId(cursor.getString(cursor.getColumnIndex(HistoryColumns.COLUMN_USER_ID)));
                    history.setId(cursor.getString(cursor.getColumnIndex(HistoryColumns.COLUMN_ID)));
                    history.setTargetType(cursor.getInt(cursor.getColumnIndex(HistoryColumns.COLUMN_TARGET_TYPE)));
                    history.setJson(cursor.getString(cursor.getColumnIndex(HistoryColumns.COLUMN_JSON)));
                    history.setUpdateTime(cursor.getLong(cursor.getColumnIndex(HistoryColumns.COLUMN_UPDATE_TIME)));
                    list.add(history);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }
    }

    public Boolean exists(NotifyHistory notifyHistory){
        // A failed query counts as absent, because queryOne returns null on an exception.
        if(queryOne(notifyHistory.getUserId(),notifyHistory.getId(),notifyHistory.getTargetType())!= null){
            return true;
        }else{
            return false;
        }
    }

    public void save(NotifyHistory notifyHistory){
        // A null entry is ignored. Otherwise the entry's triple decides between update and insert,
        // and the returned row count or row id is discarded.
        if(notifyHistory ==null){
            return;
        }
        if(exists(notifyHistory)){
            update(notifyHistory);
        }else{
            insert(notifyHistory);
        }
    }
}
