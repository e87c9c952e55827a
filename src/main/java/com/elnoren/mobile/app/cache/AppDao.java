/*
 * Caches AppInfo records in SQLite tables named "app" plus a suffix, with one table and one cached
 * AppDao per suffix. Reads build a selection with bound arguments, run it on the readable database
 * and pass the cursor, with appInfoMapper, to the BaseDao helpers. Writes go through
 * toContentValues, which also stamps the add state and the update time. Several lookups and writes
 * key a row by aid or appId together with owner and unit id. Site order sorts rows within an owner
 * and unit: insertApp assigns the next value from getMaxSiteOrder, and updateSiteOrders renumbers
 * a whole list inside one transaction.
 */
package com.elnoren.mobile.app.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.BaseDao;
import com.elnoren.core.dao.DbTableHelper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.rss.dao.RssCacheManager;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppDao extends BaseDao {
    /**
     * Holds one AppDao per table suffix. Entries are created lazily in getInstance and guarded by
     * its class-level lock.
     */
    private static Map<String, AppDao> instances;
    /**
     * Appended to AppTable.TABLE_NAME in every statement of this class, so an instance only ever
     * touches its own table.
     */
    private String tableSuffix;
    private RssCacheManager dbHelper;

    /**
     * Shared mapper that turns the cursor's current row into an AppInfo, reading each column
     * through the AppTable name constants.
     */
    public static final RowMapper<AppInfo> appInfoMapper = new AbstractRowMapper() {
        @Override
        public Object mapRow(Cursor cursor) throws SQLiteException {
            return toAppInfo(cursor);
        }

        public AppInfo toAppInfo(Cursor cursor) throws SQLiteException {
            AppInfo appInfo = new AppInfo();
            appInfo.setAid(getString(cursor, AppTable.COLUMN_AID));
            appInfo.setAppId(getString(cursor, AppTable.COLUMN_APP_ID));
            appInfo.setName(getString(cursor, AppTable.COLUMN_APP_NAME));
            appInfo.setCataId(getString(cursor, AppTable.COLUMN_CATA_ID));
            appInfo.setOwner(getString(cursor, AppTable.COLUMN_OWNER));
            appInfo.setUnitId(getString(cursor, AppTable.COLUMN_UNIT_ID));
            appInfo.setOrder(getInt(cursor, AppTable.COLUMN_SITE_ORDER));
            appInfo.setUrl(getString(cursor, AppTable.COLUMN_APP_URL));
            appInfo.setAvailable(getInt(cursor, AppTable.COLUMN_AVAILABLE));
            appInfo.setResourceType(getInt(cursor, AppTable.COLUMN_RESOURCE_TYPE));
            appInfo.setDescription(getString(cursor, AppTable.COLUMN_DESCRIPTION));
            appInfo.setFocus(getInt(cursor, AppTable.COLUMN_FOCUS));
            appInfo.setLoginId(getInt(cursor, AppTable.COLUMN_LOGIN_ID));
            appInfo.setLogoUrl(getString(cursor, AppTable.COLUMN_LOGO_URL));
            appInfo.setLoginUrl(getString(cursor, AppTable.COLUMN_LOGIN_URL));
            appInfo.setNeedLogin(getInt(cursor, AppTable.COLUMN_NEED_LOGIN));
            appInfo.setProperties(getString(cursor, AppTable.COLUMN_PROPERTIES));
            appInfo.setUseClientTool(getInt(cursor, AppTable.COLUMN_USER_CLIENT_TOOL));
            appInfo.setOtherConfig(getString(cursor, AppTable.COLUMN_OTHER_CONFIG));
            // addState is stored as an integer and read back as true only when it equals 1.
            appInfo.setAdded(getInt(cursor, AppTable.COLUMN_ADD_STATE) == 1);
            // updateTime holds the millisecond value that toContentValues writes on every insert
            // and update.
            appInfo.setUpdateTime(getLong(cursor, AppTable.COLUMN_UPDATE_TIME));
            appInfo.setJsonStr(getString(cursor, AppTable.COLUMN_JSON_STR));
            return appInfo;
        }

    };

    /**
     * Only reached through getInstance, so the table setup below runs once per suffix for each
     * cached instance. The Context from the first request for a suffix is the only one used here.
     */
    private AppDao(Context context, String tableSuffix) {
        this.tableSuffix = tableSuffix;
        this.dbHelper = RssCacheManager.getInstance(context);
        // The definition's own name is "app"; the suffixed name is passed separately so several
        // tables can share one column layout.
        DbTableHelper.createTable(dbHelper.openDatabase(), new AppTable(), AppTable.TABLE_NAME + tableSuffix);
    }

    /**
     * Returns the cached instance for tableSuffix and builds it on the first request. The method
     * is synchronized so two threads asking for the same suffix cannot each construct one and run
     * table setup twice.
     */
    public static synchronized AppDao getInstance(Context context, String tableSuffix) {
        if (null == instances) {
            instances = new HashMap<String, AppDao>();
        }
        AppDao appDao = instances.get(tableSuffix);
        if (null == appDao) {
            appDao = new AppDao(context, tableSuffix);
            instances.put(tableSuffix, appDao);
        }
        return appDao;
    }

    public List<AppInfo> listAppsByOwner(String uid, String unitId) {
        return listAppsByOwnerOrdered(uid, unitId, false);
    }

    /**
     * Lists rows that match both owner and unit, sorted by siteOrder ascending, or descending when
     * reverse is true. For example, orders 1, 2, 3 come back as 3, 2, 1 with reverse.
     */
    public List<AppInfo> listAppsByOwnerOrdered(String uid, String unitId, boolean reverse) {
        SQLiteDatabase db = dbHelper.openReadableDatabase();
        String whereClause = AppTable.COLUMN_OWNER + " = ? and " + AppTable.COLUMN_UNIT_ID + " = ?";
        String[] whereArgs = new String[]{uid, unitId};
        String orderBy = AppTable.COLUMN_SITE_ORDER + (reverse ? " desc" : "");

        Cursor cursor = db.query(AppTable.TABLE_NAME + tableSuffix, null, whereClause, whereArgs, null, null, orderBy);
        return query(cursor, appInfoMapper);
    }

    /**
     * Looks up a row by aid, owner and unit id together, the same key that updateApp and deleteApp
     * use.
     */
    public AppInfo findApp(String aid, String uid, String unitId) {
        SQLiteDatabase db = dbHelper.openReadableDatabase();
        String whereClause = AppTable.COLUMN_AID + " = ? and " + AppTable.COLUMN_OWNER + " = ? and " + AppTable.COLUMN_UNIT_ID + " = ?";
        String[] whereArgs = new String[]{aid, uid, unitId};

        Cursor cursor = db.query(AppTable.TABLE_NAME + tableSuffix, null, whereClause, whereArgs, null, null, null);
        return get(cursor, appInfoMapper);
    }

    /**
     * Matches on appId alone, across every owner and unit stored in this table.
     */
    public AppInfo findAppById(String appId) {
        SQLiteDatabase db = dbHelper.openReadableDatabase();
        String whereClause = AppTable.COLUMN_APP_ID + " = ?";
        String[] whereArgs = new String[]{appId};

        Cursor cursor = db.query(AppTable.TABLE_NAME + tableSuffix, null, whereClause, whereArgs, null, null, null);
        return get(cursor, appInfoMapper);
    }

    /**
     * Matches on url alone, across every owner and unit stored in this table.
     */
    public AppInfo findAppByUrl(String url) {
        SQLiteDatabase db = dbHelper.openReadableDatabase();
        String whereClause = AppTable.COLUMN_APP_URL + " = ?";
        String[] whereArgs = new String[]{url};

        Cursor cursor = db.query(AppTable.TABLE_NAME + tableSuffix, null, whereClause, whereArgs, null, null, null);
        return get(cursor, appInfoMapper);
    }

    /**
     * Synchronized with the other synchronized writes on this instance, so reading the current
     * maximum and inserting the next order cannot interleave with them.
     */
    public synchronized boolean insertApp(AppInfo appInfo) {
        SQLiteDatabase db = dbHelper.openDatabase();

        ContentValues values = toContentValues(appInfo);
        int siteOrder = appInfo.getOrder();
        // When the caller's order is 0, the row goes after the owner/unit maximum; for example,
        // existing orders 1 to 3 give 4. Math.max keeps the result at least 1 if the maximum query
        // yields a negative value.
        if (siteOrder == 0) {
            siteOrder = Math.max(getMaxSiteOrder(appInfo.getOwner(), appInfo.getUnitId()), 0) + 1;
        }
        // Overwrites the siteOrder that toContentValues copied from appInfo.
        values.put(AppTable.COLUMN_SITE_ORDER, siteOrder);
        long id = db.insert(AppTable.TABLE_NAME + tableSuffix, null, values);
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, so any positive id
        // counts as success.
        return id > 0 ? true : false;
    }

    public boolean existsByAid(String aid) {
        SQLiteDatabase db = dbHelper.openReadableDatabase();
        String whereClause = AppTable.COLUMN_AID + " = ?";
        String[] whereArgs = new String[]{aid};
        Cursor cursor = db.query(AppTable.TABLE_NAME + tableSuffix, null, whereClause, whereArgs, null, null, null);
        return exist(cursor);
    }

    /**
     * Unlike the other exists methods, this one prints any exception from opening or querying and
     * reports false instead of throwing.
     */
    public boolean existsByAidOwnerUnit(String aId, String uid, String unitId) {
        try {
            SQLiteDatabase db = dbHelper.openReadableDatabase();
            String whereClause = AppTable.COLUMN_AID + " = ? and " + AppTable.COLUMN_OWNER + " = ? and " + AppTable.COLUMN_UNIT_ID + " = ?";
            String[] whereArgs = new String[]{aId, uid, unitId};
            Cursor cursor = db.query(AppTable.TABLE_NAME + tableSuffix, null, whereClause, whereArgs, null, null, null);
            return exist(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Matches url within one owner and unit, whereas findAppByUrl ignores owner and unit.
     */
    public boolean existsByUrl(String url, String uid, String unitId) {
        SQLiteDatabase db = dbHelper.openReadableDatabase();
        String whereClause = AppTable.COLUMN_APP_URL + " = ? and " + AppTable.COLUMN_OWNER + " = ? and " + AppTable.COLUMN_UNIT_ID + " = ?";
        String[] whereArgs = new String[]{url, uid, unitId};
        Cursor cursor = db.query(AppTable.TABLE_NAME + tableSuffix, null, whereClause, whereArgs, null, null, null);
        return exist(cursor);
    }

    public boolean existsByAppId(String appId, String uid, String unitId) {
        SQLiteDatabase db = dbHelper.openReadableDatabase();
        String whereClause = AppTable.COLUMN_APP_ID + " = ? and " + AppTable.COLUMN_OWNER + " = ? and " + AppTable.COLUMN_UNIT_ID + " = ?";
        String[] whereArgs = new String[]{appId, uid, unitId};
        Cursor cursor = db.query(AppTable.TABLE_NAME + tableSuffix, null, whereClause, whereArgs, null, null, null);
        return exist(cursor);
    }

    /**
     * Rewrites every column of the row keyed by aid, owner and unit id, including siteOrder taken
     * from appInfo, with addState set to 1 and updateTime set to now. Returns true when at least
     * one row changed.
     */
    public synchronized boolean updateApp(AppInfo appInfo) {
        SQLiteDatabase db = dbHelper.openDatabase();

        ContentValues values = toContentValues(appInfo);
        int count = db.update(AppTable.TABLE_NAME + tableSuffix, values,
                AppTable.COLUMN_AID + " = ? and " + AppTable.COLUMN_OWNER + " = ? and " + AppTable.COLUMN_UNIT_ID + " = ?",
                new String[]{appInfo.getAid(), appInfo.getOwner(), appInfo.getUnitId()});
        return count > 0 ? true : false;
    }

    /**
     * Keyed by appId rather than aid, unlike updateApp and deleteApp. Only siteOrder changes;
     * updateTime keeps its old value.
     */
    public synchronized boolean updateSiteOrder(String appId, String uid, String unitId, int siteOrder) {
        SQLiteDatabase db = dbHelper.openDatabase();

        ContentValues values = new ContentValues();
        values.put(AppTable.COLUMN_SITE_ORDER, siteOrder);
        int count = db.update(AppTable.TABLE_NAME + tableSuffix, values,
                AppTable.COLUMN_APP_ID + " = ? and " + AppTable.COLUMN_OWNER + " = ? and " + AppTable.COLUMN_UNIT_ID + " = ?",
                new String[]{appId, uid, unitId});
        return count > 0 ? true : false;
    }

    /**
     * Renumbers appIds from 1 in list order inside one transaction, so the batch commits as a
     * whole or not at all. Note that unitId comes before uid here, the reverse of updateSiteOrder.
     * Returns false without starting a transaction when uid is empty or appIds is null, and also
     * returns false when the list holds no non-empty id.
     */
    public synchronized boolean updateSiteOrders(List<String> appIds, String unitId, String uid) {
        SQLiteDatabase sqLiteDatabase = dbHelper.openDatabase();
        boolean isUpdateSuccess = false;
        if (sqLiteDatabase.isOpen() && appIds != null && !StringUtils3.isEmpty(uid)) {
            sqLiteDatabase.beginTransaction();
            try {
                int order = 1;
                for (String appId : appIds) {
                    // Empty ids are skipped without using up a number; for example, ["a", "", "b"]
                    // gives a the order 1 and b the order 2.
                    if (StringUtils3.isEmpty(appId)) {
                        continue;
                    }
                    // updateSiteOrder is also synchronized on this instance; Java monitors are
                    // re-entrant, so the call does not block on the lock already held.
                    isUpdateSuccess = updateSiteOrder(appId, uid, unitId, order++);
                    // The first id that matches no row stops the loop with isUpdateSuccess false.
                    // The transaction is then never marked successful, and endTransaction rolls
                    // back the earlier updates of this batch.
                    if (!isUpdateSuccess) {
                        break;
                    }
                }
                if (isUpdateSuccess) {
                    sqLiteDatabase.setTransactionSuccessful();
                }
            } catch (Exception e) {
                // 出错时整体回滚并返回 false
                isUpdateSuccess = false;
            } finally {
                // Runs on every path once the transaction has begun, and commits only if
                // setTransactionSuccessful was reached.
                sqLiteDatabase.endTransaction();
            }
        }
        return isUpdateSuccess;
    }

    /**
     * Removes the row keyed by aid, owner and unit id; returns false when no row matched.
     */
    public boolean deleteApp(String aid, String uid, String unitId) {
        SQLiteDatabase db = dbHelper.openDatabase();
        int count = db.delete(AppTable.TABLE_NAME + tableSuffix,
                AppTable.COLUMN_AID + " = ? and " + AppTable.COLUMN_OWNER + " = ? and " + AppTable.COLUMN_UNIT_ID + " = ?",
                new String[]{aid, uid, unitId});
        return count > 0 ? true : false;
    }

    /**
     * Empties only this suffix's table. Returns false if the table was already empty, since
     * nothing was deleted.
     */
    public boolean deleteAll() {
        SQLiteDatabase db = dbHelper.openDatabase();
        int count = db.delete(AppTable.TABLE_NAME + tableSuffix, null, null);
        return count > 0 ? true : false;
    }

    /**
     * Returns the largest siteOrder for the owner and, when unitId is non-empty, for that unit as
     * well. For example, uid "u1" with an empty unitId runs "select max(siteOrder) from
     * app<suffix> where owner = ?" across all of u1's units. Integer.MAX_VALUE - 1 comes back when
     * the database is not open, when the query throws, or when the cursor has no first row.
     */
    public int getMaxSiteOrder(String uid, String unitId) {
        SQLiteDatabase db = dbHelper.openReadableDatabase();
        int maxOrder = Integer.MAX_VALUE - 1;
        if (!db.isOpen()) {
            return maxOrder;
        }
        Cursor result = null;
        String tableName = AppTable.TABLE_NAME + tableSuffix;
        List<String> selectionArgs = new ArrayList<>();
        String ownerSelection;
        // When StringUtils3.isEmpty reports uid as empty, only rows with a NULL owner match. The
        // uid is bound only in the other branch, which keeps the arguments aligned with the
        // placeholders.
        if (StringUtils3.isEmpty(uid)) {
            ownerSelection = AppTable.COLUMN_OWNER + " is null";
        } else {
            ownerSelection = AppTable.COLUMN_OWNER + " = ?";
            selectionArgs.add(uid);
        }
        String unitIdSelection;
        if (StringUtils3.isEmpty(unitId)) {
            unitIdSelection = "";
        } else {
            unitIdSelection = " and " + AppTable.COLUMN_UNIT_ID + " = ?";
            selectionArgs.add(unitId);
        }
        // The literal siteOrder must stay equal to AppTable.COLUMN_SITE_ORDER. selectionArgs holds
        // exactly one value for each "?" added above.
        String sql = "select max(siteOrder) from " + tableName + " where " + ownerSelection + unitIdSelection;
        try {
            result = db.rawQuery(sql, selectionArgs.toArray(new String[selectionArgs.size()]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null && result.moveToFirst()) {
            maxOrder = result.getInt(0);
            result.close();
        }
        return maxOrder;
    }

    /**
     * Shared by insertApp and updateApp, so both always store addState 1 and the current time in
     * milliseconds as updateTime, whatever appInfo holds for those fields.
     */
    private ContentValues toContentValues(AppInfo appInfo) {
        ContentValues values = new ContentValues();
        values.put(AppTable.COLUMN_AID, appInfo.getAid());
        values.put(AppTable.COLUMN_APP_ID, appInfo.getAppId());
        values.put(AppTable.COLUMN_APP_NAME, appInfo.getName());
        values.put(AppTable.COLUMN_CATA_ID, appInfo.getCataId());
        values.put(AppTable.COLUMN_OWNER, appInfo.getOwner());
        values.put(AppTable.COLUMN_UNIT_ID, appInfo.getUnitId());
        values.put(AppTable.COLUMN_SITE_ORDER, appInfo.getOrder());
        values.put(AppTable.COLUMN_APP_URL, appInfo.getUrl());
        values.put(AppTable.COLUMN_AVAILABLE, appInfo.getAvailable());
        values.put(AppTable.COLUMN_RESOURCE_TYPE, appInfo.getResourceType());
        values.put(AppTable.COLUMN_DESCRIPTION, appInfo.getDescription());
        values.put(AppTable.COLUMN_FOCUS, appInfo.getFocus());
        values.put(AppTable.COLUMN_LOGIN_ID, appInfo.getLoginId());
        values.put(AppTable.COLUMN_LOGO_URL, appInfo.getLogoUrl());
        values.put(AppTable.COLUMN_LOGIN_URL, appInfo.getLoginUrl());
        values.put(AppTable.COLUMN_NEED_LOGIN, appInfo.getNeedLogin());
        values.put(AppTable.COLUMN_PROPERTIES, appInfo.getProperties());
        values.put(AppTable.COLUMN_USER_CLIENT_TOOL, appInfo.getUseClientTool());
        values.put(AppTable.COLUMN_OTHER_CONFIG, appInfo.getOtherConfig());
        values.put(AppTable.COLUMN_ADD_STATE, 1);
        values.put(AppTable.COLUMN_UPDATE_TIME, System.currentTimeMillis());
        values.put(AppTable.COLUMN_JSON_STR, appInfo.getJsonStr());
        return values;
    }

}
