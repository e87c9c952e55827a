package com.elnoren.mobile.resource.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.DbTableHelper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.core.dao.TableDefinition;
import com.elnoren.mobile.database.MainDao;
import com.elnoren.mobile.resource.Resource;

import java.util.List;

/**
 * The user's subscribed home resources (apps, channels, folders, subjects; courses are kept by
 * CourseResourceDao). Rows live in the homeResource table that ResourceDao also reads, keyed by
 * owner, cataid and key, each with its order (resOrder, highest first) and the folder it is in
 * (cfid, -1 for the top level).
 */
public class ResourceStore extends MainDao {
    static final String TABLE_NAME = "homeResource";

    private static volatile ResourceStore instance;

    /**
     * One resource by owner, cataid and key. Newspapers carry no catalogue id: a null cataid
     * matches the rows stored without one.
     */
    private static final String WHERE_KEY = "ifnull(owner, '') = ? and ifnull(cataId, '') = ? and key = ?";

    private static String[] keyArgs(String owner, String cataid, String key) {
        return new String[]{owner == null ? "" : owner, cataid == null ? "" : cataid, key};
    }

    private final RowMapper<Resource> rowMapper = new AbstractRowMapper() {
        @Override
        public Object mapRow(Cursor cursor) throws SQLiteException {
            Resource resource = new Resource();
            resource.setCataid(getString(cursor, "cataId"));
            resource.setCataName(getString(cursor, "cataName"));
            resource.setKey(getString(cursor, "key"));
            resource.setTopsign(getInt(cursor, "topSign"));
            resource.setContent(getString(cursor, "content"));
            resource.setOwner(getString(cursor, "owner"));
            resource.setUnitId(getString(cursor, "unitId"));
            resource.setOrder(getInt(cursor, "resOrder"));
            resource.setCfid(getLong(cursor, "cfid"));
            return resource;
        }
    };

    private ResourceStore(Context context) {
        super(context);
        ensureTable(mainDatabase.getWritableDatabase());
    }

    public static ResourceStore getInstance(Context context) {
        if (instance == null) {
            synchronized (ResourceStore.class) {
                if (instance == null) {
                    instance = new ResourceStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Creates the homeResource table, or adds the columns it lacks.
     */
    static void ensureTable(SQLiteDatabase db) {
        DbTableHelper.ensureTable(db, new HomeResourceSchema(), TABLE_NAME);
    }

    private ContentValues toValues(Resource res) {
        ContentValues values = new ContentValues();
        values.put("cataId", res.getCataid());
        values.put("cataName", res.getCataName());
        values.put("key", res.getKey());
        values.put("topSign", res.getTopsign());
        values.put("content", res.getContent());
        values.put("owner", res.getOwner());
        values.put("unitId", res.getUnitId());
        values.put("resOrder", res.getOrder());
        values.put("cfid", res.getCfid());
        return values;
    }

    /**
     * The owner's resources in a folder (-1 for the top level), highest order first.
     */
    public List<Resource> listByFolder(String owner, long cfid) {
        SQLiteDatabase db = mainDatabase.getReadableDatabase();
        Cursor c = db.query(TABLE_NAME, null, "owner = ? and cfid = ?", new String[]{owner, String.valueOf(cfid)},
                null, null, "resOrder desc");
        return query(c, rowMapper);
    }

    /**
     * All of the owner's resources, highest order first.
     */
    public List<Resource> listByOwner(String owner) {
        SQLiteDatabase db = mainDatabase.getReadableDatabase();
        Cursor c = db.query(TABLE_NAME, null, "owner = ?", new String[]{owner}, null, null, "resOrder desc");
        return query(c, rowMapper);
    }

    public Resource find(String owner, String cataid, String key) {
        SQLiteDatabase db = mainDatabase.getReadableDatabase();
        Cursor c = db.query(TABLE_NAME, null, WHERE_KEY, keyArgs(owner, cataid, key),
                null, null, null);
        return get(c, rowMapper);
    }

    /**
     * The folder resource (cataid "100000017") whose key is the folder id.
     */
    public Resource findFolder(String owner, String cataid, String key) {
        return find(owner, cataid, key);
    }

    public boolean exists(String owner, String cataid, String key) {
        SQLiteDatabase db = mainDatabase.getReadableDatabase();
        Cursor c = db.query(TABLE_NAME, null, WHERE_KEY, keyArgs(owner, cataid, key),
                null, null, null);
        return exist(c);
    }

    public boolean existsByKey(String owner, String cataid, String key) {
        return exists(owner, cataid, key);
    }

    public boolean isSubscribed(String owner, String cataid, String key) {
        return exists(owner, cataid, key);
    }

    /**
     * One above the highest stored order, so a new resource comes first.
     */
    public int nextOrder() {
        SQLiteDatabase db = mainDatabase.getReadableDatabase();
        return queryForInt(db.rawQuery("select max(resOrder) from " + TABLE_NAME, null)) + 1;
    }

    public synchronized boolean insert(Resource resource) {
        SQLiteDatabase db = mainDatabase.getWritableDatabase();
        return db.insert(TABLE_NAME, null, toValues(resource)) > 0;
    }

    public synchronized boolean update(Resource resource) {
        SQLiteDatabase db = mainDatabase.getWritableDatabase();
        return db.update(TABLE_NAME, toValues(resource), WHERE_KEY,
                keyArgs(resource.getOwner(), resource.getCataid(), resource.getKey())) > 0;
    }

    public synchronized boolean delete(String owner, String cataid, String key) {
        SQLiteDatabase db = mainDatabase.getWritableDatabase();
        return db.delete(TABLE_NAME, WHERE_KEY, keyArgs(owner, cataid, key)) > 0;
    }

    /**
     * Replaces all of the owner's resources with the given ones, in one transaction.
     */
    public synchronized void replaceAll(String owner, List<Resource> resources) {
        SQLiteDatabase db = mainDatabase.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_NAME, "owner = ?", new String[]{owner});
            for (Resource resource : resources) {
                db.insert(TABLE_NAME, null, toValues(resource));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Schema of homeResource: the columns ResourceDao reads and writes, and the folder id.
     */
    static class HomeResourceSchema extends TableDefinition {
        static final String[] columns = {"cataId", "cataName", "key", "topSign", "content", "owner", "unitId",
                "resOrder", "cfid"};
        static final String[] columnTypes = {" text", " text", " text", " integer", " text", " text", " text",
                " integer", " integer default -1"};

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumns() {
            return columns;
        }

        @Override
        public String[] getColumnTypes() {
            return columnTypes;
        }
    }
}
