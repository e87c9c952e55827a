/*
 * Stores HomeResource rows in tb_home_resource, keyed by user id, cataid and resource_key; each
 * row carries a JSON payload, update time, top sign, order number and record count. The
 * constructor ensures the table exists. Queries build their selections from userWhereClause and
 * keyWhereClause, and every row read is turned back into an object by the shared rowMapper. There
 * is no getInstance, so each caller constructs its own instance.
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
import com.elnoren.mobile.resource.home.HomeResource;

import java.util.List;

public class HomeResourceDao extends MainDao {

    public HomeResourceDao(Context appContext) {
        super(appContext);

        DbTableHelper.ensureTable(dbHelper.getWritableDb(), new HomeResourceTable(),
                "tb_home_resource");
    }

    /**
     * These column names must match the ones rowMapper reads; here the key columns are cataid and
     * resource_key, not cata_id and key.
     */
    private ContentValues toContentValues(HomeResource homeResource) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_id", homeResource.getUserId());
        contentValues.put("cataid", homeResource.getCataid());
        contentValues.put("resource_key", homeResource.getKey());
        contentValues.put("resource_json", homeResource.getResourceJson());
        contentValues.put("update_time", homeResource.getUpdateTime());
        contentValues.put("top_sign", homeResource.getTopSign());
        contentValues.put("order_number", homeResource.getOrderNumber());
        contentValues.put("record_count", homeResource.getRecordCount());

        return contentValues;
    }

    // ---------------------------------- 数据查询低层方法 -------------------------
    public List<HomeResource> listByUserId(String userid) {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDb();
        // Lists a user's rows newest first by update_time and hands the cursor, with rowMapper, to
        // the inherited query helper.
        Cursor resultSet = readableDatabase.rawQuery("SELECT * FROM tb_home_resource WHERE "
                + userWhereClause() + " ORDER BY update_time DESC", new String[]{userid});
        return query(resultSet, rowMapper);
    }

    public HomeResource findByKey(String userid, String cataid, String resKey) {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDb();
        Cursor resultSet = readableDatabase.query("tb_home_resource", null, keyWhereClause(), new String[]{userid, cataid, resKey}, null, null, null);
        HomeResource resource = null;
        // Only the first match is mapped before the loop stops; the result is null when the key
        // has no row.
        while (resultSet.moveToNext()) {
            resource = rowMapper.mapRow(resultSet);
            break;
        }
        resultSet.close();

        return resource;
    }

    public boolean existsByKey(String userId, String cataid, String resKey) {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDb();
        Cursor resultSet = readableDatabase.query("tb_home_resource", null, keyWhereClause(), new String[]{userId, cataid, resKey}, null, null, null);
        // moveToNext is true only when at least one row matched, so no row has to be mapped to
        // answer.
        boolean exists = resultSet.moveToNext();
        resultSet.close();

        return exists;
    }

    // ---------------------------------- 基础CRUD方法 ----------------------------
    public long insertResource(HomeResource resource) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDb();
        ContentValues contentValues = toContentValues(resource);
        // Returns the new row id, or -1 when the insert fails.
        return writableDatabase.insert("tb_home_resource",
                null, contentValues);
    }

    public int deleteByUserId(String userId) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDb();
        // Returns how many of the user's rows were removed.
        return writableDatabase.delete("tb_home_resource", userWhereClause(), new String[]{userId});
    }

    public int deleteByKey(String userId, String cataid, String resKey) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDb();
        return writableDatabase.delete("tb_home_resource", keyWhereClause(), new String[]{userId, cataid, resKey});
    }

    public int updateResource(final HomeResource homeResource) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDb();
        // Overwrites all columns, update_time included, of the row that matches the object's own
        // user id, cataid and key; 0 means no row matched.
        int updateCount = writableDatabase.update("tb_home_resource", toContentValues(homeResource), keyWhereClause(),
                new String[]{homeResource.getUserId(), homeResource.getCataid(), homeResource.getKey()});

        return updateCount;
    }

    // ---------------------------------- 高阶方法 --------------------------------
    public void replaceAll(String userId, List<HomeResource> resources) {
        // The delete and the inserts run in one transaction, so a throw before
        // setTransactionSuccessful rolls back and leaves the user's previous rows in place. Each
        // inserted row carries its object's own user id, not the userId argument.
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.beginTransaction();
        try {
            db.delete("tb_home_resource", userWhereClause(),
                    new String[]{userId});
            for (HomeResource homeResource : resources) {
                ContentValues contentValues = toContentValues(homeResource);
                db.insert("tb_home_resource", null, contentValues);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---------------------------------- 查询条件 --------------------------------
    public String userWhereClause() {
        return "user_id = ? ";
    }

    public String keyWhereClause() {
        // Bound in order: user id, cataid, resource key; every caller passes its argument array in
        // that order.
        return "user_id = ? AND cataid = ? AND resource_key = ? ";
    }

    // ---------------------------------- RowMapper ------------------------------
    public static final RowMapper<HomeResource> rowMapper = new AbstractRowMapper() {
        @Override
        public Object mapRow(Cursor resultSet) throws SQLiteException {
            return readHomeResource(resultSet);
        }

        // update_time is read as a long and the other numeric columns as ints, matching how
        // toContentValues stores them.
        public HomeResource readHomeResource(Cursor resultSet) throws SQLiteException {
            HomeResource homeResource = new HomeResource();
            homeResource.setUserId(getString(resultSet, "user_id"));
            homeResource.setCataid(getString(resultSet, "cataid"));
            homeResource.setKey(getString(resultSet, "resource_key"));
            homeResource.setResourceJson(getString(resultSet, "resource_json"));
            homeResource.setUpdateTime(getLong(resultSet, "update_time"));
            homeResource.setTopSign(getInt(resultSet, "top_sign"));
            homeResource.setOrderNumber(getInt(resultSet, "order_number"));
            homeResource.setRecordCount(getInt(resultSet, "record_count"));

            return homeResource;
        }

    };
}
