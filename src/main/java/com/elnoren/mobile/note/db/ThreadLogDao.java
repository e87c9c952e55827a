/*
 * Stores ThreadLog entries (id, msg, puid, create_time) in the threadlog table of the log
 * database, as a singleton over LogDao. Rows are read through logMapper and written through
 * toValues, which use the same four columns, keyed by id. insertAll writes a batch in one
 * transaction that is committed only when every insert succeeds.
 */
package com.elnoren.mobile.note.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.database.LogDao;
import com.elnoren.mobile.note.bean.ThreadLog;

import java.util.List;

public class ThreadLogDao extends LogDao {

    /**
     * Reads the four columns that toValues writes; listAll and getById use it.
     */
    public static final RowMapper<ThreadLog> logMapper = new AbstractRowMapper() {
        @Override
        public Object mapRow(Cursor cursor) throws SQLiteException {
            return fromCursor(cursor);
        }

        public ThreadLog fromCursor(Cursor cursor) throws SQLiteException {
            ThreadLog log = new ThreadLog();
            log.setId(getString(cursor, "id"));
            log.setMsg(getString(cursor, "msg"));
            log.setPuid(getString(cursor, "puid"));
            log.setCreateTime(getLong(cursor, "create_time"));
            return log;
        }
    };
    private static ThreadLogDao instance;

    private ThreadLogDao(Context context) {
        super(context);
    }
    /**
     * Created lazily under the class lock and kept with the application context.
     */
    public synchronized static ThreadLogDao getInstance(Context context) {
        if (instance == null) {
            instance = new ThreadLogDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns every log, for any puid, newest create_time first.
     */
    public List<ThreadLog> listAll() {
        SQLiteDatabase db = logDatabase.getReadableDatabase();
        Cursor cursor = db.query("threadlog", null, null,
                null, null, null, "create_time desc");
        return query(cursor, logMapper);
    }

    /**
     * Returns the log with this id, looked up through the id key clause and mapped by logMapper.
     */
    public ThreadLog getById(String id) {
        SQLiteDatabase database = logDatabase.getReadableDatabase();
        return get(
                database.query("threadlog", null, getKeyWhere(),
                        new String[]{id}, null, null, null), logMapper);
    }

    /**
     * Returns true when at least one row with this id was deleted.
     */
    public synchronized boolean deleteById(String id) {
        SQLiteDatabase db = logDatabase.getReadableDatabase();
        return db.delete("threadlog", getKeyWhere(),
                new String[]{id}) > 0;
    }

    //删除全部 thread log
    public boolean deleteAll() {
        // Returns true whatever the number of deleted rows, zero included.
        SQLiteDatabase db = logDatabase.getWritableDatabase();
        db.delete("threadlog", null, null);
        return true;
    }

    //更新 thread log
    public boolean update(ThreadLog log) {
        // Rewrites all four columns, id included, of the row whose id matches log.getId(); returns
        // false when no row matches.
        SQLiteDatabase db = logDatabase.getWritableDatabase();
        return db.update("threadlog", toValues(log), getKeyWhere(),
                new String[]{log.getId()}) > 0;
    }

    //添加 thread log
    public synchronized boolean insert(ThreadLog log) {
        SQLiteDatabase db = logDatabase.getWritableDatabase();
        return db.insert("threadlog", null, toValues(log)) > 0;
    }

    //全部添加 thread log
    public boolean insertAll(List<ThreadLog> logs) {
        // An empty list commits an empty transaction and returns true.
        boolean success = true;
        SQLiteDatabase db = logDatabase.getWritableDatabase();
        db.beginTransaction();
        // Stops at the first insert that returns no positive row id. setTransactionSuccessful is
        // then skipped, so endTransaction rolls back the rows inserted before it and the batch is
        // all or nothing.
        for (ThreadLog log : logs) {
            boolean ret = db.insert("threadlog", null, toValues(log)) > 0;
            if (ret) {
                continue;
            } else {
                success = false;
                break;
            }
        }
        if (success) {
            db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交。
        }
        db.endTransaction();//处理完成
        return success;
    }

    private ContentValues toValues(ThreadLog threadLog) {
        ContentValues values = new ContentValues();
        values.put("id", threadLog.getId());
        values.put("msg", threadLog.getMsg());
        values.put("puid", threadLog.getPuid());
        values.put("create_time", threadLog.getCreateTime());
        return values;
    }

    /**
     * An empty or null id returns false without a query.
     */
    public boolean exists(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        SQLiteDatabase db = logDatabase.getReadableDatabase();
        Cursor cursor = db.query(getTableName(), null, getKeyWhere(),
                new String[]{id}, null, null, null);
        return exist(cursor);
    }

    private String getTableName() {
        return "threadlog";
    }

    private String getKeyWhere() {
        return "id = ?";
    }

}
