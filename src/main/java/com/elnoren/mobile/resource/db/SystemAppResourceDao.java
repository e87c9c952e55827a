/*
 * Keeps system-app Resource rows in tb_res_system_app, identified by user id, cataid and key and
 * grouped by folder_id. Lists come back in ascending res_order, either for a whole user or for one
 * user's folder within a catalogue. Writes map a Resource through toContentValues and reads map it
 * back through rowMapper, and replaceAll swaps a user's whole set in one transaction. The
 * constructor ensures the table exists, and getInstance shares one instance.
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

public class SystemAppResourceDao extends MainDao {

    private static SystemAppResourceDao instance;

    public static SystemAppResourceDao getInstance(Context context) {
        if (instance == null) {
            instance = new SystemAppResourceDao(context.getApplicationContext());
        }

        return instance;
    }

    public SystemAppResourceDao(Context appContext) {
        super(appContext);

        DbTableHelper.ensureTable(dbHelper.getWritableDb(), new SystemAppResourceTable(),
                "tb_res_system_app");
    }

    /**
     * Six fields are stored: order goes to res_order and cfid to folder_id. No top sign column is
     * written or read for this table.
     */
    private ContentValues toContentValues(Resource resource) {
        ContentValues values = new ContentValues();
        values.put("user_id", resource.getOwner());
        values.put("cata_id", resource.getCataid());
        values.put("key", resource.getKey());
        values.put("content", resource.getContent());
        values.put("res_order", resource.getOrder());
        values.put("folder_id", resource.getCfid());

        return values;
    }

    // ---------------------------------- 数据查询低层方法 -------------------------
    public List<Resource> listByUserId(String userId) {
        // All of one user's rows, lowest res_order first.
        SQLiteDatabase readableDatabase = dbHelper.getReadableDb();
        Cursor resultSet = readableDatabase.query("tb_res_system_app",
                null, ownerWhere, new String[]{userId}, null, null, "res_order " +
                        "ASC");

        return query(resultSet, rowMapper);
    }

    public List<Resource> listByFolderId(String userId, String catId, String folderId) {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDb();
        // The arguments fill folderWhere in order: user id, catalogue id, then the folder id as
        // text.
        Cursor resultSet = readableDatabase.query("tb_res_system_app",
                null, folderWhere, new String[]{userId, catId, folderId}, null, null, "res_order ASC");
        return query(resultSet, rowMapper);
    }

    // ---------------------------------- 基础CRUD方法 ----------------------------
    public long insertResource(Resource resource) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDb();
        ContentValues values = this.toContentValues(resource);
        return writableDatabase.insert("tb_res_system_app", null, values);
    }

    /**
     * Conversion happens before the transaction; each insert that SQLite rejects returns -1 and is
     * skipped, and the others commit together.
     */
    public void insertAll(List<Resource> items) {
        List<ContentValues> values = new ArrayList<>();
        for (Resource resource : items) {
            values.add(this.toContentValues(resource));
        }
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.beginTransaction();
        for (ContentValues contentValues : values) {
            db.insert("tb_res_system_app", null, contentValues);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void replaceAll(String userId, List<Resource> items) {
        List<ContentValues> values = new ArrayList<>();
        for (Resource resource : items) {
            values.add(this.toContentValues(resource));
        }
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.beginTransaction();
        try {
            // The delete and the inserts share one transaction, so if any step throws,
            // endTransaction rolls everything back. Inserted rows carry their own owner, not
            // userId.
            db.delete("tb_res_system_app", ownerWhere, new String[]{userId});
            for (ContentValues contentValues : values) {
                db.insert("tb_res_system_app", null, contentValues);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the number of rows removed for the key, 0 if there were none.
     */
    public int deleteByKey(String userId, String cataid, String key) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDb();
        return writableDatabase.delete("tb_res_system_app", keyWhere, new String[]{userId, cataid, key});
    }

    public int deleteByUserId(String userId) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDb();
        return writableDatabase.delete("tb_res_system_app", ownerWhere, new String[]{userId});
    }

    public int updateResource(final Resource resource) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDb();
        // All six columns, folder_id included, are overwritten on the row that matches the
        // resource's own owner, cataid and key.
        int rows = writableDatabase.update("tb_res_system_app", toContentValues(resource), keyWhere,
                new String[]{resource.getOwner(), resource.getCataid(), resource.getKey()});

        return rows;
    }

    // ---------------------------------- 内部方法 --------------------------------
    private String ownerWhere = "user_id = ? ";
    private String keyWhere = "user_id = ? AND cata_id = ? AND key = ? ";
    private String folderWhere = "user_id = ? AND cata_id = ? AND folder_id = ? ";

    // ---------------------------------- RowMapper ------------------------------
    public static final RowMapper<Resource> rowMapper = new AbstractRowMapper() {
        @Override
        public Object mapRow(Cursor resultSet) throws SQLiteException {
            return readSystemAppResource(resultSet);
        }

        // The column names mirror toContentValues: res_order fills order and folder_id fills cfid,
        // read here with getInt.
        public Resource readSystemAppResource(Cursor resultSet) throws SQLiteException {
            Resource resource = new Resource();
            resource.setOwner(getString(resultSet, "user_id"));
            resource.setCataid(getString(resultSet, "cata_id"));
            resource.setKey(getString(resultSet, "key"));
            resource.setContent(getString(resultSet, "content"));
            resource.setOrder(getInt(resultSet, "res_order"));
            resource.setCfid(getInt(resultSet, "folder_id"));

            return resource;
        }
    };
}
