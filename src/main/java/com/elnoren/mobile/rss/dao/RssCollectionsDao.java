/*
 * Reads and writes subscribed-channel rows through one process-wide instance that holds the helper
 * from RssCacheManager. Every read goes through query, which maps each cursor row with fromCursor
 * and sorts by siteOrder ascending. Writes map an info with toValues and address a row by site id,
 * unit id and owner. Pairs such as insert and saveCollection, update and updateCollection, delete
 * and deleteCollection, and the list aliases do the same work under two names. The singleton
 * getter and each write method are synchronized; the reads are not.
 */
package com.elnoren.mobile.rss.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.mobile.rss.RssInfoConverter;
import com.elnoren.mobile.rss.dao.RssCacheSchema.RssSubscriptionTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The subscribed channels (collections) in rssCache.db's "subscription" table. A collection is
 * one site (channel uuid) of one owner in one unit; siteOrder sorts them and readOffline marks
 * those downloaded for offline reading.
 */
public class RssCollectionsDao {

    private static final String TABLE = RssSubscriptionTable.TABLE_NAME;
    /**
     * The placeholder order is siteId, unitId, owner. Every caller must pass its arguments in that
     * order, whatever order its own parameters take.
     */
    private static final String KEY_WHERE = "siteId = ? and unitId = ? and owner = ?";

    /**
     * Created lazily in getInstance and then kept.
     */
    private static RssCollectionsDao instance;

    private RssCacheManager dbHelper;

    private RssCollectionsDao(Context context) {
        dbHelper = RssCacheManager.getInstance(context);
    }

    public synchronized static RssCollectionsDao getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context stops the singleton from holding on to whichever
            // Activity first asked for it.
            instance = new RssCollectionsDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * This is the column set written by insert and update. An update therefore overwrites every
     * column, siteOrder and readOffline included, with newInfo's values.
     */
    private ContentValues toValues(RssCollectionsInfo info) {
        ContentValues cv = new ContentValues();
        cv.put(RssSubscriptionTable.SITE_ID, info.getSiteId());
        cv.put(RssSubscriptionTable.SITE_NAME, info.getSiteName());
        cv.put(RssSubscriptionTable.CATE_ID, info.getCateId());
        cv.put(RssSubscriptionTable.CATE_NAME, info.getCateName());
        cv.put(RssSubscriptionTable.OWNER, info.getOwner());
        cv.put(RssSubscriptionTable.UNIT_ID, info.getUnitId());
        cv.put(RssSubscriptionTable.SITE_ORDER, info.getOrder());
        cv.put(RssSubscriptionTable.LOGO_URL, info.getLogoUrl());
        cv.put(RssSubscriptionTable.COVER, info.getCover());
        cv.put(RssSubscriptionTable.RESOURCE_TYPE, info.getResourceType());
        cv.put(RssSubscriptionTable.READ_OFFLINE, info.getReadOffline());
        cv.put(RssSubscriptionTable.AUDIO_EPISODE, info.getAudioEpisode());
        cv.put(RssSubscriptionTable.ABSTRACT, info.getAbstracts());
        cv.put(RssSubscriptionTable.LAST_UPDATE, info.getLastUpdate());
        return cv;
    }

    /**
     * Columns are looked up by name, so this relies on query selecting all columns.
     */
    private RssCollectionsInfo fromCursor(Cursor c) {
        RssCollectionsInfo info = new RssCollectionsInfo();
        info.setSiteId(c.getString(c.getColumnIndex(RssSubscriptionTable.SITE_ID)));
        info.setSiteName(c.getString(c.getColumnIndex(RssSubscriptionTable.SITE_NAME)));
        info.setCateId(c.getString(c.getColumnIndex(RssSubscriptionTable.CATE_ID)));
        info.setCateName(c.getString(c.getColumnIndex(RssSubscriptionTable.CATE_NAME)));
        info.setOwner(c.getString(c.getColumnIndex(RssSubscriptionTable.OWNER)));
        info.setUnitId(c.getString(c.getColumnIndex(RssSubscriptionTable.UNIT_ID)));
        info.setOrder(c.getInt(c.getColumnIndex(RssSubscriptionTable.SITE_ORDER)));
        info.setLogoUrl(c.getString(c.getColumnIndex(RssSubscriptionTable.LOGO_URL)));
        info.setCover(c.getString(c.getColumnIndex(RssSubscriptionTable.COVER)));
        info.setResourceType(c.getInt(c.getColumnIndex(RssSubscriptionTable.RESOURCE_TYPE)));
        info.setReadOffline(c.getInt(c.getColumnIndex(RssSubscriptionTable.READ_OFFLINE)));
        info.setAudioEpisode(c.getInt(c.getColumnIndex(RssSubscriptionTable.AUDIO_EPISODE)));
        info.setAbstracts(c.getString(c.getColumnIndex(RssSubscriptionTable.ABSTRACT)));
        info.setLastUpdate(c.getLong(c.getColumnIndex(RssSubscriptionTable.LAST_UPDATE)));
        return info;
    }

    private List<RssCollectionsInfo> query(String where, String[] args) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // A null column list selects every column. Ascending siteOrder gives each list its display
        // order, and when several rows match a key, findCollection takes the first of them.
        Cursor c = db.query(TABLE, null, where, args, null, null, RssSubscriptionTable.SITE_ORDER + " asc");
        List<RssCollectionsInfo> list = new ArrayList<RssCollectionsInfo>();
        // The cursor is closed in finally even if mapping a row throws.
        try {
            while (c.moveToNext()) {
                list.add(fromCursor(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * "resourceType in (?, ?, ...)" for the given types, with the types appended to args.
     */
    private static String typeClause(int[] types, List<String> args) {
        // For types {2, 5} this yields "resourceType in (?, ?)" and appends "2" and "5" to args
        // after whatever the caller already added. The caller's own placeholders must therefore
        // come before this clause, as they do in getCollections.
        StringBuilder sb = new StringBuilder(RssSubscriptionTable.RESOURCE_TYPE).append(" in (");
        for (int i = 0; i < types.length; i++) {
            sb.append(i == 0 ? "?" : ", ?");
            args.add(String.valueOf(types[i]));
        }
        return sb.append(")").toString();
    }

    public synchronized boolean insert(RssCollectionsInfo info) {
        SQLiteDatabase db = dbHelper.openDatabase();
        // SQLiteDatabase.insert reports a failed insert as -1 rather than throwing, so false means
        // the row was not written.
        return db.insert(TABLE, null, toValues(info)) != -1;
    }

    public boolean saveCollection(RssCollectionsInfo info) {
        return insert(info);
    }

    /**
     * Writes newInfo over the row of oldInfo (same site, unit and owner).
     */
    public synchronized boolean update(RssCollectionsInfo oldInfo, RssCollectionsInfo newInfo) {
        SQLiteDatabase db = dbHelper.openDatabase();
        // The key comes from oldInfo, so a row can be moved to a new site, unit or owner. The
        // result is false when no row matched.
        return db.update(TABLE, toValues(newInfo), KEY_WHERE,
                new String[]{oldInfo.getSiteId(), oldInfo.getUnitId(), oldInfo.getOwner()}) > 0;
    }

    public boolean updateCollection(RssCollectionsInfo oldInfo, RssCollectionsInfo newInfo) {
        return update(oldInfo, newInfo);
    }

    public synchronized boolean delete(String siteId, String unitId, String owner) {
        SQLiteDatabase db = dbHelper.openDatabase();
        // The result is true only if at least one row was deleted.
        return db.delete(TABLE, KEY_WHERE, new String[]{siteId, unitId, owner}) > 0;
    }

    public boolean deleteCollection(String siteId, String unitId, String owner) {
        return delete(siteId, unitId, owner);
    }

    public boolean exists(String siteId, String unitId, String owner) {
        return findCollection(siteId, unitId, owner) != null;
    }

    public RssCollectionsInfo findCollection(String siteId, String unitId, String owner) {
        // Returns null when nothing matches; exists builds on this and reads a full row just to
        // test for one.
        List<RssCollectionsInfo> list = query(KEY_WHERE, new String[]{siteId, unitId, owner});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The subscribed channel with that uuid, or null when it is not subscribed.
     */
    public RssChannelInfo findChannel(String uuid, String unitId, String owner) {
        return RssInfoConverter.toChannelInfo(findCollection(uuid, unitId, owner));
    }

    public List<RssCollectionsInfo> getAll() {
        // A null where returns every owner's rows in every unit.
        return query(null, null);
    }

    public List<RssCollectionsInfo> listByOwner(String unitId, String owner) {
        return query("unitId = ? and owner = ?", new String[]{unitId, owner});
    }

    public List<RssCollectionsInfo> listBySchoolAndOwner(String schoolId, String owner) {
        return listByOwner(schoolId, owner);
    }

    public List<RssCollectionsInfo> getCollections(String unitId, String owner) {
        return listByOwner(unitId, owner);
    }

    public List<RssCollectionsInfo> listCollections(int[] types, String unitId, String owner) {
        return getCollections(types, unitId, owner, false);
    }

    /**
     * The owner's collections of the given types in the unit; with offlineOnly only those marked
     * for offline reading.
     */
    public List<RssCollectionsInfo> getCollections(int[] types, String unitId, String owner, boolean offlineOnly) {
        // unitId and owner go into args before typeClause appends the types, matching the
        // placeholder order in where. For example, types {5}, unit "u", owner "o" and offlineOnly
        // give "unitId = ? and owner = ? and resourceType in (?)" plus the offline test, with args
        // u, o, 5.
        List<String> args = new ArrayList<String>();
        args.add(unitId);
        args.add(owner);
        String where = "unitId = ? and owner = ? and " + typeClause(types, args);
        // The offline flag is compared with a literal 1, the value addOffline stores.
        if (offlineOnly) {
            where += " and " + RssSubscriptionTable.READ_OFFLINE + " = 1";
        }
        return query(where, args.toArray(new String[args.size()]));
    }

    /**
     * The collections of the given types that anyone holds in the unit (what a guest sees).
     */
    public List<RssCollectionsInfo> getUnitCollections(int[] types, String unitId, boolean offlineOnly) {
        List<String> args = new ArrayList<String>();
        args.add(unitId);
        // Without an owner filter, the same site can come back once for each owner who holds it in
        // the unit.
        String where = "unitId = ? and " + typeClause(types, args);
        if (offlineOnly) {
            where += " and " + RssSubscriptionTable.READ_OFFLINE + " = 1";
        }
        return query(where, args.toArray(new String[args.size()]));
    }

    public boolean addOffline(String unitId, String owner, String siteId) {
        return setReadOffline(unitId, owner, siteId, 1);
    }

    public boolean removeOffline(String unitId, String owner, String siteId) {
        return setReadOffline(unitId, owner, siteId, 0);
    }

    /**
     * Parameters arrive as unit, owner, site but are reordered in the array to match KEY_WHERE.
     * Only the offline column changes, and false means no collection with that key exists.
     */
    private synchronized boolean setReadOffline(String unitId, String owner, String siteId, int readOffline) {
        SQLiteDatabase db = dbHelper.openDatabase();
        ContentValues cv = new ContentValues();
        cv.put(RssSubscriptionTable.READ_OFFLINE, readOffline);
        return db.update(TABLE, cv, KEY_WHERE, new String[]{siteId, unitId, owner}) > 0;
    }
}
