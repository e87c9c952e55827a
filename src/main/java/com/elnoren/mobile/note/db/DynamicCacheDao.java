/*
 * Caches content strings in the dynamic_cache table, keyed by dynamic type, an optional group id,
 * optional puids and a page number. Reads and deletes build the same where clause step by step.
 * They leave out group_id and puids when the given value is null or empty, so those calls then
 * match rows with any value in that column. save pairs deletePage with insertCache, so rewriting a
 * page replaces whatever the matching delete found. rowMapper turns each cursor row back into a
 * DynamicCache for queryCacheContent, and getInstance hands out one shared instance.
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
import com.elnoren.mobile.database.NoteDao;
import com.elnoren.mobile.note.bean.DynamicCache;

import java.util.ArrayList;
import java.util.List;

public class DynamicCacheDao extends NoteDao {

    /**
     * Lazily created shared instance; getInstance guards its creation with the class lock.
     */
    private static DynamicCacheDao instance;
    private Context context;

    private DynamicCacheDao(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Wraps the application context rather than the caller's, so the shared instance does not keep
     * an activity or other short-lived context alive.
     */
    public static synchronized DynamicCacheDao getInstance(Context context) {
        if (instance == null) {
            instance = new DynamicCacheDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the cache_content of the first matching row, or null when none match. Example: type
     * 2, groupId "", puids "p", page 1 gives "dynamic_type=?  and puids=?  and page=?" with args
     * ["2", "p", "1"], so rows of any group_id are considered.
     */
    public String queryCacheContent(int dynamicType, String groupId, String puids, int page) {
        SQLiteDatabase sqLiteDatabase = noteDatabase.getReadableDb();
        List<String> whereArgList = new ArrayList<String>();
        StringBuilder sbWhere = new StringBuilder();
        sbWhere.append("dynamic_type=? ");
        // Numbers are bound as strings, and the placeholder text and the argument list must grow
        // in the same order.
        whereArgList.add(dynamicType + "");
        if (!TextUtils.isEmpty(groupId)) {
            sbWhere.append(" and ");
            sbWhere.append("group_id=? ");
            whereArgList.add(groupId);
        }
        if (!TextUtils.isEmpty(puids)) {
            sbWhere.append(" and ");
            sbWhere.append("puids=? ");
            whereArgList.add(puids);
        }
        sbWhere.append(" and ");
        sbWhere.append("page=?");
        whereArgList.add(page + "");
        Cursor cursor = sqLiteDatabase.query("dynamic_cache", null, sbWhere.toString(), whereArgList.toArray(new String[whereArgList.size()]), null, null, null);
        List<DynamicCache> list = query(cursor,rowMapper);
        if (!list.isEmpty()) {
            return list.get(0).getCacheContent();
        }
        return null;
    }


    /**
     * Removes every page for the given type, group and puids. Unlike deletePage it has no page
     * filter, and with empty groupId and puids it removes all rows of that type.
     */
    public void deleteByType(int dynamicType, String groupId, String puids) {
        SQLiteDatabase sqLiteDatabase = noteDatabase.getReadableDb();
        List<String> whereArgList = new ArrayList<String>();
        StringBuilder sbWhere = new StringBuilder();
        sbWhere.append("dynamic_type=?");
        whereArgList.add(dynamicType + "");
        if (!TextUtils.isEmpty(groupId)) {
            sbWhere.append(" and ");
            sbWhere.append("group_id=?");
            whereArgList.add(groupId);
        }
        if (!TextUtils.isEmpty(puids)) {
            sbWhere.append(" and ");
            sbWhere.append("puids=?");
            whereArgList.add(puids);
        }
        sqLiteDatabase.delete("dynamic_cache", sbWhere.toString(), whereArgList.toArray(new String[whereArgList.size()]));

    }

    public void deletePage(int dynamicType, String groupId, String puids, int page) {
        SQLiteDatabase sqLiteDatabase = noteDatabase.getReadableDb();
        List<String> whereArgList = new ArrayList<String>();
        StringBuilder sbWhere = new StringBuilder();
        sbWhere.append("dynamic_type=?");
        whereArgList.add(dynamicType + "");
        if (!TextUtils.isEmpty(groupId)) {
            sbWhere.append(" and ");
            sbWhere.append("group_id=?");
            whereArgList.add(groupId);
        }
        if (!TextUtils.isEmpty(puids)) {
            sbWhere.append(" and ");
            sbWhere.append("puids=?");
            whereArgList.add(puids);
        }
        sbWhere.append(" and ");
        sbWhere.append("page=?");
        whereArgList.add(page + "");
        sqLiteDatabase.delete("dynamic_cache", sbWhere.toString(), whereArgList.toArray(new String[whereArgList.size()]));

    }

    /**
     * Deleting first keeps one row per key when the same key is saved twice. Because the delete
     * skips an empty groupId or puids, saving with an empty groupId also removes that page for
     * every other group with the same type and puids.
     */
    public void save(int dynamicType, String groupId, int page, String puids, String cacheContent) {
        deletePage(dynamicType, groupId, puids, page);
        DynamicCache dynamicCache = new DynamicCache();
        dynamicCache.setDynamicType(dynamicType);
        dynamicCache.setGroupId(groupId);
        dynamicCache.setPage(page);
        dynamicCache.setPuids(puids);
        dynamicCache.setCacheContent(cacheContent);
        insertCache(dynamicCache);
    }


    /**
     * Empties the whole table regardless of type or page; the result is always true.
     */
    public boolean clearAll() {
        synchronized (this) {
            SQLiteDatabase database = noteDatabase.getWritableDb();
            database.delete("dynamic_cache", null, null);
            return true;
        }
    }


    /**
     * insert yields the new row id or -1 on failure, so the check reports whether a row was
     * written.
     */
    public boolean insertCache(DynamicCache cache) {
        return noteDatabase.getWritableDb().insert("dynamic_cache", null, toContentValues(cache)) > 0;
    }

    /**
     * The column names here must match the ones rowMapper reads back.
     */
    private ContentValues toContentValues(DynamicCache cache) {
        ContentValues values = new ContentValues();
        values.put("dynamic_type", cache.getDynamicType());
        values.put("group_id", cache.getGroupId());
        values.put("page", cache.getPage());
        values.put("puids", cache.getPuids());
        values.put("cache_content", cache.getCacheContent());
        return values;
    }

    /**
     * Shared mapper that reads columns by name through the inherited getInt and getString helpers;
     * mapRow only delegates to fromCursor.
     */
    public static final RowMapper<DynamicCache> rowMapper = new AbstractRowMapper() {
        @Override
        public Object mapRow(Cursor cursor) throws SQLiteException {
            return fromCursor(cursor);
        }

        public DynamicCache fromCursor(Cursor cursor) throws SQLiteException {
            DynamicCache cache = new DynamicCache();
            cache.setDynamicType(getInt(cursor, "dynamic_type"));
            cache.setGroupId(getString(cursor, "group_id"));
            cache.setPage(getInt(cursor, "page"));
            cache.setPuids(getString(cursor, "puids"));
            cache.setCacheContent(getString(cursor, "cache_content"));
            return cache;
        }
    };

}
