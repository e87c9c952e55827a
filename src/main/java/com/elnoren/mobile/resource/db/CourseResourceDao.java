/*
 * Persists course-type Resource rows in the tb_res_course SQLite table, one row per owner,
 * catalogue id and key. getInstance hands out one shared instance, and the constructor makes sure
 * the table exists before any query runs. Writes go through toContentValues and reads come back
 * through the shared rowMapper, so the two must name the same columns. Lists are ordered by sn
 * ascending, and updateTopSign asks lastTopOrder for an sn below every pinned row so that a newly
 * pinned row sorts first.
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

public class CourseResourceDao extends MainDao {

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static CourseResourceDao instance;

    public static CourseResourceDao getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, never the caller's own context.
            instance = new CourseResourceDao(context.getApplicationContext());
        }

        return instance;
    }

    public CourseResourceDao(Context appContext) {
        super(appContext);

        // Runs on every construction, so the table is in place before the first read or write.
        DbTableHelper.ensureTable(dbHelper.getWritableDb(), new CourseResourceTable(),
                "tb_res_course");
    }

    /**
     * Maps each Resource field to its column; rowMapper reads the same column names back, so
     * renaming a column means changing both places.
     */
    private ContentValues toContentValues(Resource resource) {
        ContentValues values = new ContentValues();
        values.put("user_id", resource.getOwner());
        values.put("cata_id", resource.getCataid());
        values.put("key", resource.getKey());
        values.put("content", resource.getContent());
        values.put("sn", resource.getOrder());
        values.put("cfid", resource.getCfid());
        values.put("top_sign", resource.getTopsign());

        return values;
    }

    // ---------------------------------- 数据查询低层方法 -------------------------
    public List<Resource> listByUserId(String uid) {
        // Returns all of one user's rows by ascending sn, the order that lets rows pinned through
        // lastTopOrder come first; the cursor goes to the inherited query helper together with
        // rowMapper.
        SQLiteDatabase readableDatabase = dbHelper.getReadableDb();
        Cursor resultSet = readableDatabase.query("tb_res_course",
                null, ownerWhere, new String[]{uid}, null, null, "sn ASC");
        return query(resultSet, rowMapper);
    }

    public Resource findByKey(String uid, String cataid, String key) {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDb();
        Cursor resultSet = readableDatabase.query("tb_res_course",
                null, keyWhere, new String[]{uid, cataid, key}, null, null, null);
        Resource bookShelfItem = null;
        // Only the first matching row is mapped and the loop breaks at once, so the result is null
        // when nothing matches.
        while (resultSet.moveToNext()) {
            bookShelfItem = rowMapper.mapRow(resultSet);
            break;
        }
        resultSet.close();

        return bookShelfItem;
    }

    public boolean existsByKey(String uid, String cataid, String key) {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDb();
        Cursor resultSet = readableDatabase.query("tb_res_course",
                null, keyWhere, new String[]{uid, cataid, key}, null, null, null);
        boolean exists = false;
        try {
            // A failure while counting is printed and the method answers false.
            exists = resultSet != null && resultSet.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
        }

        return exists;
    }

    // ---------------------------------- 基础CRUD方法 ----------------------------
    public long insertResource(Resource resource) {
        // Returns the new row id, or -1 when SQLite rejects the insert.
        SQLiteDatabase writableDatabase = dbHelper.getWritableDb();
        ContentValues values = this.toContentValues(resource);
        return writableDatabase.insert("tb_res_course", null, values);
    }

    /**
     * All items are converted before the transaction starts; an insert that fails returns -1 and
     * is skipped, while the rest still commit together.
     */
    public void insertAll(List<Resource> items) {
        List<ContentValues> values = new ArrayList<ContentValues>();
        for (Resource resource : items) {
            values.add(this.toContentValues(resource));
        }
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.beginTransaction();
        for (ContentValues contentValues : values) {
            db.insert("tb_res_course", null, contentValues);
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
            // The delete and the inserts share one transaction; if anything throws, endTransaction
            // runs without the success mark and the old rows are kept. Each inserted row takes its
            // owner from its own Resource, not from userId.
            db.delete("tb_res_course", ownerWhere, new String[]{userId});
            for (ContentValues contentValues : values) {
                db.insert("tb_res_course", null, contentValues);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the number of rows removed, 0 when the key is absent.
     */
    public int deleteByKey(String uid, String cataid, String key) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDb();
        return writableDatabase.delete("tb_res_course", keyWhere, new String[]{uid, cataid, key});
    }

    public int deleteByUserId(String uid) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDb();
        return writableDatabase.delete("tb_res_course", ownerWhere, new String[]{uid});
    }

    /**
     * Rewrites every column of the row whose owner, cataid and key match the resource itself, and
     * returns 0 when no such row exists.
     */
    public int updateResource(final Resource resource) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDb();
        int rows = writableDatabase.update("tb_res_course", toContentValues(resource), keyWhere,
                new String[]{resource.getOwner(), resource.getCataid(), resource.getKey()});

        return rows;
    }

    public int updateTopSign(final Resource resource) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDb();

        ContentValues contentValues = new ContentValues();
        // Pinning sets sn to one below the smallest pinned sn, so the row lists first: with pinned
        // rows at -1 and -3 it gets -4. Unpinning resets sn to 0. lastTopOrder runs before this
        // update, so a row that is already pinned counts toward that minimum.
        contentValues.put("sn", resource.getTopsign() == 1 ? lastTopOrder(resource.getOwner()) : 0);
        contentValues.put("top_sign", resource.getTopsign());

        int rows = writableDatabase.update("tb_res_course", contentValues, keyWhere,
                new String[]{resource.getOwner(), resource.getCataid(), resource.getKey()});

        return rows;
    }

    // ---------------------------------- 高阶方法 --------------------------------
    // 返回比当前置顶项中最小序号再小一的序号，没有置顶项时为0
    public int lastTopOrder(String uid) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        Resource obj = null;
        // top_sign is bound as the string "1", and the first row of the ascending sort holds the
        // smallest pinned sn.
        Cursor query = db.rawQuery("SELECT * FROM tb_res_course WHERE " + ownerTopWhere + " ORDER BY sn ASC"
                , new String[]{uid, "1"});
        if (query.moveToNext()) {
            obj = rowMapper.mapRow(query);
        }

        query.close();
        // With no pinned rows this is 0, so the first item pinned gets sn 0 and the next one gets
        // -1.
        return obj == null ? 0 : obj.getOrder() - 1;
    }

    /**
     * Same lookup as lastTopOrder over unpinned rows: the smallest sn among rows with top_sign 0,
     * minus one, or 0 when there are none. For unpinned sn values 0, 2 and 5 it returns -1.
     */
    public int lastNormalOrder(String uid) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        Resource obj = null;
        Cursor query = db.rawQuery("SELECT * FROM tb_res_course WHERE " + ownerTopWhere + " ORDER BY sn ASC"
                , new String[]{uid, "0"});
        if (query.moveToNext()) {
            obj = rowMapper.mapRow(query);
        }

        query.close();
        return obj == null ? 0 : obj.getOrder() - 1;
    }

    // ---------------------------------- 内部方法 --------------------------------
    private String ownerWhere = "user_id = ? ";
    /**
     * The ? placeholders are filled in order with the user id, catalogue id and key, or with the
     * user id and top sign.
     */
    private String keyWhere = "user_id = ? AND cata_id = ? AND key = ? ";
    private String ownerTopWhere = "user_id = ? AND top_sign = ? ";

    // ---------------------------------- RowMapper ------------------------------
    public static final RowMapper<Resource> rowMapper = new AbstractRowMapper() {
        @Override
        public Object mapRow(Cursor resultSet) throws SQLiteException {
            return readCourseResource(resultSet);
        }

        // Reads the cursor's current row by column name into a new Resource; the caller must
        // already have moved the cursor onto a row.
        public Resource readCourseResource(Cursor resultSet) throws SQLiteException {
            Resource resource = new Resource();
            resource.setOwner(getString(resultSet, "user_id"));
            resource.setCataid(getString(resultSet, "cata_id"));
            resource.setKey(getString(resultSet, "key"));
            resource.setContent(getString(resultSet, "content"));
            resource.setOrder(getInt(resultSet, "sn"));
            resource.setCfid(getLong(resultSet, "cfid"));
            resource.setTopsign(getInt(resultSet, "top_sign"));

            return resource;
        }
    };
}
