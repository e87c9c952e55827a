/*
 * Persists subject-type Resource rows in tb_res_subject, matched by user id, cataid and key, with
 * one shared instance from getInstance and a constructor that ensures the table exists.
 * toContentValues and rowMapper translate between Resource and the table's columns. Rows are also
 * grouped by a folder id, cfid, which listByFolderId filters on. Ordering uses sn: a user's full
 * list runs from highest sn down, folder lists run from lowest up, and getNextOrder returns one
 * past the largest sn so a new row can head the full list.
 */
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
import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.List;

public class SubjectResourceDao extends MainDao {

    private static SubjectResourceDao instance;

    public static SubjectResourceDao getInstance(Context context) {
        if (instance == null) {
            instance = new SubjectResourceDao(context.getApplicationContext());
        }

        return instance;
    }

    public SubjectResourceDao(Context appContext) {
        super(appContext);

        // Ensures the table exists before any other method can reach it.
        DbTableHelper.ensureTable(dbHelper.getWritableDb(), new SubjectResourceTable(),
                "tb_res_subject");
    }

    /**
     * The pin flag goes into a column named topsign in this table, and rowMapper reads that same
     * name.
     */
    private ContentValues toContentValues(Resource resource) {
        ContentValues values = new ContentValues();
        values.put("user_id", resource.getOwner());
        values.put("cata_id", resource.getCataid());
        values.put("key", resource.getKey());
        values.put("content", resource.getContent());
        values.put("sn", resource.getOrder());
        values.put("cfid", resource.getCfid());
        values.put("topsign", resource.getTopsign());

        return values;
    }

    // ---------------------------------- 数据查询低层方法 -------------------------
    public List<Resource> listByUserId(String uid) {
        // Highest sn first, so a row inserted with the value from getNextOrder appears at the head
        // of this list.
        SQLiteDatabase readableDatabase = dbHelper.getReadableDb();
        Cursor resultSet = readableDatabase.query("tb_res_subject",
                null, ownerWhere, new String[]{uid}, null, null, "sn DESC");
        return query(resultSet, rowMapper);
    }

    public Resource findByKey(String uid, String cataid, String key) {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDb();
        Cursor resultSet = readableDatabase.query("tb_res_subject",
                null, keyWhere, new String[]{uid, cataid, key}, null, null, null);
        Resource bookShelfItem = null;
        // Only the first match is mapped; the result is null when nothing matches, which is what
        // existsByKey tests.
        while (resultSet.moveToNext()) {
            bookShelfItem = rowMapper.mapRow(resultSet);
            break;
        }
        resultSet.close();

        return bookShelfItem;
    }

    public List<Resource> listByFolderId(String uid, long cfid) {
        List<Resource> retList = new ArrayList<>();
        Cursor resultSet = null;
        try {
            SQLiteDatabase readableDatabase = dbHelper.getReadableDb();
            // cfid is bound as text, so 42 becomes "42".
            resultSet = readableDatabase.query("tb_res_subject",
                    null, "user_id = ? AND cfid = ? ", new String[]{uid, "" + cfid}, null, null, "sn ASC");

            // Any failure is printed and the rows collected so far are returned; the list is never
            // null and is empty when the folder has no rows.
            while (resultSet != null && resultSet.moveToNext()) {
                retList.add(rowMapper.mapRow(resultSet));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
        }

        return retList;
    }

    public boolean existsByKey(String uid, String cataid, String key) {
        return findByKey(uid, cataid, key) != null;
    }

    // ---------------------------------- 基础CRUD方法 ----------------------------
    public long insertResource(Resource resource) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDb();
        ContentValues values = this.toContentValues(resource);
        return writableDatabase.insert("tb_res_subject", null, values);
    }

    /**
     * Items are converted first and then inserted in one transaction; a rejected insert returns -1
     * and is skipped while the rest commit.
     */
    public void insertAll(List<Resource> items) {
        List<ContentValues> values = new ArrayList<ContentValues>();
        for (Resource resource : items) {
            values.add(this.toContentValues(resource));
        }
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.beginTransaction();
        for (ContentValues contentValues : values) {
            db.insert("tb_res_subject", null, contentValues);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void replaceAll(String userId, List<Resource> items) {
        List<ContentValues> values = new ArrayList<ContentValues>();
        for (Resource resource : items) {
            values.add(this.toContentValues(resource));
        }
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.beginTransaction();
        try {
            // The delete and the inserts commit together or not at all; each new row keeps its own
            // owner rather than taking userId.
            db.delete("tb_res_subject", ownerWhere, new String[]{userId});
            for (ContentValues contentValues : values) {
                db.insert("tb_res_subject", null, contentValues);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int deleteByKey(String uid, String cataid, String key) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDb();
        return writableDatabase.delete("tb_res_subject", keyWhere, new String[]{uid, cataid, key});
    }

    public int deleteByUserId(String uid) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDb();
        return writableDatabase.delete("tb_res_subject", ownerWhere, new String[]{uid});
    }

    /**
     * Rewrites every column of the row matched by the resource's own owner, cataid and key, and
     * returns the number of rows changed.
     */
    public int updateResource(final Resource resource) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDb();
        int rows = writableDatabase.update("tb_res_subject", toContentValues(resource), keyWhere,
                new String[]{resource.getOwner(), resource.getCataid(), resource.getKey()});

        return rows;
    }

    // ---------------------------------- 高阶方法 --------------------------------
    public int getNextOrder() {
        int maxOrder = 0;
        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDb();
            // The query has no selection, so the largest sn is taken across every user's rows, not
            // one user's.
            c = db.query("tb_res_subject", SubjectResourceTable.columnNames,
                    null, null, null, null, "sn DESC");
            if (c != null) {
                if (c.moveToNext()) {
                    Resource obj = rowMapper.mapRow(c);
                    // A largest sn of 7 yields 8; an empty table or a failed query leaves 0.
                    maxOrder = obj.getOrder() + 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return maxOrder;
    }

    // ---------------------------------- 内部方法 --------------------------------
    private String ownerWhere = "user_id = ? ";
    /**
     * Bound in order: user id, then cataid, then key.
     */
    private String keyWhere = "user_id = ? AND cata_id = ? AND key = ? ";

    // ---------------------------------- RowMapper ------------------------------
    public static final RowMapper<Resource> rowMapper = new AbstractRowMapper() {
        @Override
        public Object mapRow(Cursor resultSet) throws SQLiteException {
            return readSubjectResource(resultSet);
        }

        // Reads the current cursor row by column name; the caller positions the cursor first.
        public Resource readSubjectResource(Cursor resultSet) throws SQLiteException {
            Resource resource = new Resource();
            resource.setOwner(getString(resultSet, "user_id"));
            resource.setCataid(getString(resultSet, "cata_id"));
            resource.setKey(getString(resultSet, "key"));
            resource.setContent(getString(resultSet, "content"));
            resource.setOrder(getInt(resultSet, "sn"));
            resource.setCfid(getLong(resultSet, "cfid"));
            resource.setTopsign(getInt(resultSet, "topsign"));

            return resource;
        }
    };
}
