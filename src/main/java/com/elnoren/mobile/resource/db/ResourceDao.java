package com.elnoren.mobile.resource.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.database.MainDao;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;

import java.util.List;

public class ResourceDao extends MainDao {
    private static ResourceDao instance;

    private final RowMapper<Resource> resourceMapper = new AbstractRowMapper() {
        @Override
        public Object mapRow(Cursor cursor) throws SQLiteException {
            return readResource(cursor);
        }

        public Resource readResource(Cursor cursor) throws SQLiteException {
            Resource resource = new Resource();
            // The homeResource column names are camel case, unlike tb_resource_log.
            resource.setCataid(getString(cursor, "cataId"));
            resource.setCataName(getString(cursor, "cataName"));
            resource.setKey(getString(cursor, "key"));
            resource.setTopsign(getInt(cursor, "topSign"));
            resource.setContent(getString(cursor, "content"));
            resource.setOwner(getString(cursor, "owner"));
            resource.setUnitId(getString(cursor, "unitId"));
            return resource;
        }
    };

    private ResourceDao(Context context) {
        super(context);
        ResourceStore.ensureTable(mainDatabase.getWritableDatabase());
    }

    public static ResourceDao getInstance(Context context) {
        if (instance == null) {
            synchronized (ResourceDao.class) {
                if (instance == null) {
                    instance = new ResourceDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns the owner's resources of a unit, highest order first.
     *
     * @param unitId the unit id
     * @return the matching resources
     */
    public List<Resource> queryByUnit(String userId, String unitId) {
        List<Resource> resources = null;
        SQLiteDatabase readableDb = mainDatabase.getReadableDatabase();
        // The owner is written into the SQL by ownerClause, so unitId is the only bound argument.
        Cursor c = readableDb.query("homeResource", null, ownerClause(userId) + "unitId = ?",
                new String[]{unitId}, null, null, "resOrder desc ");
        resources = query(c, resourceMapper);
        return resources;
    }

    /**
     * Returns the owner's pinned or unpinned resources of a unit, highest order first.
     *
     * @param userId the owner
     * @param topSign true for pinned resources, false for the others
     * @return the matching resources
     */
    public List<Resource> queryByTop(String userId, String unitId, boolean topSign) {
        List<Resource> resources = null;
        SQLiteDatabase readableDb = mainDatabase.getReadableDatabase();
        // unitClause supplies the owner test and the unitId placeholder. The top sign is bound as
        // "1" or "0".
        Cursor c = readableDb.query("homeResource", null, unitClause(userId) + " and topSign = ?",
                new String[]{unitId, topSign ? "1" : "0"}, null, null, "resOrder desc ");
        resources = query(c, resourceMapper);
        return resources;
    }

    /**
     * Inserts a new resource after the current highest order.
     *
     * @param resource
     * @return true if a row was inserted
     */
    public synchronized boolean insertResource(Resource resource) {
        SQLiteDatabase writableDb = mainDatabase.getWritableDatabase();
        // Passing true assigns resOrder from the current maximum. Because queries sort by resOrder
        // descending, the new row comes first.
        ContentValues values = toValues(resource, true);
        long n = writableDb.insert("homeResource", null, values);
        return n > 0;
    }

    /**
     * Updates the stored fields of a resource.
     *
     * @param resource
     * @return true if a row was updated
     */
    public synchronized boolean updateResource(Resource resource) {
        SQLiteDatabase writableDb = mainDatabase.getWritableDatabase();
        String whereClause = ownerClause(resource.getOwner()) + "unitId = ? and "
                + "key = ? and " + "ifnull(cataId, '') = ?";
        // Passing false leaves resOrder out, so the stored order is kept.
        ContentValues values = toValues(resource, false);
        long n = writableDb.update("homeResource", values, whereClause, new String[]{
                resource.getUnitId(), resource.getKey(), resource.getCataid() == null ? "" : resource.getCataid()
        });
        return n > 0;
    }

    /**
     * Updates the top sign of a resource and sets its order to the current highest one.
     *
     * @param resource
     * @return true if a row was updated
     */
    public synchronized boolean updateTopSign(Resource resource) {
        SQLiteDatabase writableDb = mainDatabase.getWritableDatabase();
        String whereClause = ownerClause(resource.getOwner()) + "unitId = ? and "
                + "key = ? and " + "ifnull(cataId, '') = ?";
        // The order is set equal to the current highest rather than one above it, so this row can
        // tie with that one.
        int maxOrder = queryMaxOrder(resource.getOwner(), resource.getUnitId());
        ContentValues values = new ContentValues();
        values.put("topSign", resource.getTopsign());
        values.put("resOrder", maxOrder);
        long n = writableDb.update("homeResource", values, whereClause, new String[]{
                resource.getUnitId(), resource.getKey(), resource.getCataid() == null ? "" : resource.getCataid()
        });
        return n > 0;
    }

    /**
     * Updates the stored content of a resource.
     *
     * @param resource
     * @return true if a row was updated
     */
    public synchronized boolean updateContent(Resource resource) {
        SQLiteDatabase writableDb = mainDatabase.getWritableDatabase();
        String whereClause = ownerClause(resource.getOwner()) + "unitId = ? and "
                + "key = ? and " + "ifnull(cataId, '') = ?";
        ContentValues values = new ContentValues();
        values.put("content", resource.getContent());
        long n = writableDb.update("homeResource", values, whereClause, new String[]{
                resource.getUnitId(), resource.getKey(), resource.getCataid() == null ? "" : resource.getCataid()
        });
        return n > 0;
    }

    /**
     * Sets the order of a resource.
     */
    public synchronized boolean updateOrder(String key, String owner, String unitId, int order) {
        SQLiteDatabase writableDb = mainDatabase.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("resOrder", order);
        // Here the owner is bound as a plain argument, so an empty owner matches '' and not null.
        // saveOrder rejects an empty owner before calling this.
        long n = writableDb.update("homeResource", values, "key = ? and " + "owner = ? and " + "unitId = ?", new String[]{key, owner, unitId});
        return n > 0;
    }

    /**
     * Sets the order of a resource, found by its key, owner, unit and catalogue (a resource of
     * another catalogue may have the same key; newspapers carry no catalogue id).
     */
    public synchronized boolean updateOrder(Resource resource, int order) {
        ContentValues values = new ContentValues();
        values.put("resOrder", order);
        return mainDatabase.getWritableDatabase().update("homeResource", values,
                "key = ? and owner = ? and unitId = ? and ifnull(cataId, '') = ?", new String[]{resource.getKey(),
                        resource.getOwner(), resource.getUnitId(), resource.getCataid() == null ? "" : resource.getCataid()}) > 0;
    }

    /**
     * Numbers the given keys 1, 2, ... in one transaction; stops at the first failed update.
     */
    public synchronized boolean saveOrder(List<String> keys, String unitId, String owner) {
        SQLiteDatabase db = mainDatabase.getWritableDatabase();
        if (!db.isOpen()) {
            return false;
        }

        // A null list or an empty owner returns false without opening a transaction.
        if (keys == null || StringUtils3.isEmpty(owner)) {
            return false;
        }

        db.beginTransaction();
        boolean success = false;
        try {
            // Empty keys are skipped and do not use up a number. Example: ["a", "", "b"] gives a =
            // 1 and b = 2. An empty list or all-empty keys leave success false, so nothing is
            // committed.
            int order = 0;
            for (String key : keys) {
                if (StringUtils3.isEmpty(key)) {
                    continue;
                }
                order++;
                // updateOrder is also synchronized on this instance. The lock is re-entrant, so
                // calling it here does not block.
                success = updateOrder(key, owner, unitId, order);
                if (!success) {
                    break;
                }
            }
            if (success) {
                db.setTransactionSuccessful();
            }
        } catch (Exception ex) {
        } finally {
            // Unless setTransactionSuccessful was reached, endTransaction discards every update
            // made in this call.
            db.endTransaction();
        }
        return success;
    }

    private int queryMaxOrder(String owner, String unitId) {
        SQLiteDatabase readableDb = mainDatabase.getReadableDatabase();
        String maxOrderKey = "max(resOrder)";
        // A null owner is matched with "is null"; other owners are escaped as SQL literals.
        String selection = owner == null ? "owner is null" : "owner = " + DatabaseUtils.sqlEscapeString(owner);
        String[] selectionArgs = null;
        // When unitId is empty, the maximum is taken across all of the owner's units.
        if (!StringUtils3.isEmpty(unitId)) {
            selection += " and unitId = ?";
            selectionArgs = new String[]{unitId};
        }
        String sql = "select " + maxOrderKey + " from homeResource where " + selection;
        return queryForInt(readableDb.rawQuery(sql, selectionArgs));
    }

    public boolean existsResource(String owner, String unitId, String key, String catId) {
        SQLiteDatabase readableDb = mainDatabase.getReadableDatabase();
        Cursor c = readableDb.query("homeResource", null, ownerClause(owner) + "unitId = ? and "
                        + "key = ? and " + "ifnull(cataId, '') = ?",
                new String[]{unitId, key, catId == null ? "" : catId}, null, null, null);
        return exist(c);
    }

    /**
     * Deletes a resource.
     *
     * @param resource
     * @return true if a row was deleted
     */
    public synchronized boolean deleteResource(Resource resource) {
        return deleteByKeys(resource.getOwner(), resource.getUnitId(), resource.getKey(), resource.getCataid());
    }

    /**
     * Deletes the owner's resource identified by unit id, key and catalog id.
     *
     * @param unitId
     * @param key
     * @param catId
     * @return true if a row was deleted
     */
    public synchronized boolean deleteByKeys(String owner, String unitId, String key, String catId) {
        SQLiteDatabase readableDb = mainDatabase.getReadableDatabase();
        long n = readableDb.delete("homeResource", ownerClause(owner) + "unitId = ? and "
                + "key = ? and " + "ifnull(cataId, '') = ?", new String[]{unitId, key, catId == null ? "" : catId});
        return n > 0;
    }

    /**
     * Deletes all resources.
     *
     * @return true if any row was deleted
     */
    public synchronized boolean deleteAll() {
        SQLiteDatabase writableDb = mainDatabase.getWritableDatabase();
        long n = writableDb.delete("homeResource", null, null);
        return n > 0;
    }

    private String ownerClause(String owner) {
        // An empty or null owner matches only rows whose owner is null. The other owners are
        // escaped as SQL literals. The result ends with "and ", so a condition must follow it.
        if (StringUtils3.isEmpty(owner)) {
            return "owner is null and ";
        } else {
            return "owner = " + DatabaseUtils.sqlEscapeString(owner) + " and ";
        }
    }

    private String unitClause(String owner) {
        return ownerClause(owner) + "unitId = ?";
    }

    /**
     * Converts a resource to ContentValues; on insert the order is set after the current highest one.
     */
    private ContentValues toValues(Resource res, boolean isFirst) {
        ContentValues values = new ContentValues();
        values.put("cataId", res.getCataid());
        values.put("cataName", res.getCataName());
        values.put("key", res.getKey());
        values.put("topSign", res.getTopsign());
        values.put("content", res.getContent());
        values.put("owner", res.getOwner());
        values.put("unitId", res.getUnitId());

        if (isFirst) {
            // Example: if the highest stored order is 4, the new row gets 5.
            int maxOrder = queryMaxOrder(res.getOwner(), res.getUnitId());
            values.put("resOrder", maxOrder + 1);
        }
        return values;
    }

}
