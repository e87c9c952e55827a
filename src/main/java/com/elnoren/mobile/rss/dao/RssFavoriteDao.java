/*
 * Stores favorited RSS items in one SQLite table per owner, named "favorite" plus the URL-encoded
 * owner key and double-quoted in every statement. getInstance keeps one instance per encoded key,
 * and each instance creates its table when built, before any read or write. Reads map rows to
 * RssFavoriteInfo through fromCursor, with listing and paging newest row first; writes build
 * column values through toContentValues. save is the upsert entry point, looking the item up by
 * newsID and then updating or inserting. Write methods are synchronized on the instance.
 */
package com.elnoren.mobile.rss.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.DbTableHelper;
import com.gartetor.document.RssFavoriteInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RssFavoriteDao {

    /**
     * Maps each URL-encoded owner key to its instance; created on the first getInstance call under
     * the class lock.
     */
    private static Map<String, RssFavoriteDao> instances;

    private RssCacheManager dbHelper;
    /**
     * The encoded owner key, used in the table name and written to each row's owner column.
     */
    private String ownerKey;

    private RssFavoriteDao(Context context, String ownerKey) {
        dbHelper = RssCacheManager.getInstance(context);
        this.ownerKey = ownerKey;
        SQLiteDatabase db = dbHelper.openDatabase();
        try {
            // Errors from table creation are printed and swallowed, so the instance is still built
            // and cached.
            DbTableHelper.createTable(db, new RssCacheSchema.RssFavoriteTable(), "favorite" + ownerKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static RssFavoriteDao getInstance(Context context, String ownerKey) {
        if (instances == null) {
            instances = new HashMap<String, RssFavoriteDao>();
        }
        try {
            // Encoding gives the same map key and table name for the same owner: "a b" becomes
            // "a+b" and the table "favoritea+b". If the charset is unsupported the raw key is used
            // instead.
            ownerKey = URLEncoder.encode(ownerKey, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        RssFavoriteDao instance = instances.get(ownerKey);
        if (instance == null) {
            instance = new RssFavoriteDao(context.getApplicationContext(), ownerKey);
            instances.put(ownerKey, instance);
        }
        return instance;
    }

    public int count2() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if(!db.isOpen())
            return 0;
        // The table name is quoted because the encoded key can hold characters such as '+' or '%';
        // a closed database or a failing query yields 0.
        String sql = "select count(*) from \"favorite" + ownerKey + "\"";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor == null) {
            return 0;
        }

        int count = 0;
        if(cursor.moveToFirst()){
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public List<RssFavoriteInfo> listAll() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen())
            return null;

        List<RssFavoriteInfo> favorites = new ArrayList<RssFavoriteInfo>();
        Cursor cursor = null;
        try {
            // The ORDER BY rides on the table argument because query places that text right after
            // FROM; RowId desc lists the most recently inserted rows first.
            cursor = db.query("\"favorite" + ownerKey + "\" order by RowId desc",
                    null, null, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed query gives an empty list here, whereas a closed database gives null.
        if (cursor == null)
            return favorites;
        if (cursor.getCount() == 0) {
            cursor.close();
            return favorites;
        }

        while (cursor.moveToNext()) {
            RssFavoriteInfo favorite = fromCursor(cursor);
            favorites.add(favorite);
        }
        cursor.close();
        return favorites;
    }

    public List<RssFavoriteInfo> getPage(int page, int size) {
        List<RssFavoriteInfo> favorites = new ArrayList<RssFavoriteInfo>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen())
            return favorites;

        // Pages start at zero: page 2 with size 20 gives limit 20 offset 40, that is rows 41 to 60
        // in newest-first order.
        String limitClause = " limit " + size + " offset " + page * size;
        String sql = "select * from \"favorite" + ownerKey + "\" order by RowId desc" + limitClause;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor == null)
            return favorites;
        if (cursor.getCount() == 0) {
            cursor.close();
            return favorites;
        }

        while (cursor.moveToNext()) {
            RssFavoriteInfo favorite = fromCursor(cursor);
            favorites.add(favorite);
        }
        cursor.close();
        return favorites;
    }

    public RssFavoriteInfo findByNewsId(String newsId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen())
            return null;
        Cursor cursor = null;
        try {
            // String.valueOf on a null newsId yields the text "null", so a null id searches for
            // that literal.
            cursor = db.query("\"favorite" + ownerKey + "\"",
                    null, "newsID = ?", new String[]{String.valueOf(newsId)},
                    null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor == null)
            return null;
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        RssFavoriteInfo favorite = null;
        // Only the first matching row is returned when several share the newsID.
        if (cursor.moveToFirst()) {
            favorite = fromCursor(cursor);
        }
        cursor.close();
        return favorite;
    }

    /**
     * Column names must match those written in toContentValues; "siteId" maps to chnlUuid.
     */
    private RssFavoriteInfo fromCursor(Cursor cursor) {
        RssFavoriteInfo rssFavoriteInfo = new RssFavoriteInfo();
        rssFavoriteInfo.setCataId(cursor.getString(cursor.getColumnIndex("cataID")));
        rssFavoriteInfo.setNewsId(cursor.getString(cursor.getColumnIndex("newsID")));
        rssFavoriteInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        rssFavoriteInfo.setCover(cursor.getString(cursor.getColumnIndex("cover")));
        rssFavoriteInfo.setPubData(cursor.getString(cursor.getColumnIndex("pubData")));
        rssFavoriteInfo.setArticle(cursor.getString(cursor.getColumnIndex("article")));
        rssFavoriteInfo.setAbstracts(cursor.getString(cursor.getColumnIndex("abstract")));
        // Stored from a long in toContentValues and read back as long.
        rssFavoriteInfo.setInsertTime(cursor.getLong(cursor.getColumnIndex("insertTime")));
        rssFavoriteInfo.setResourceType(cursor.getInt(cursor.getColumnIndex("resourceType")));
        rssFavoriteInfo.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
        rssFavoriteInfo.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
        rssFavoriteInfo.setIsbn(cursor.getString(cursor.getColumnIndex("isbn")));
        rssFavoriteInfo.setDetailUrl(cursor.getString(cursor.getColumnIndex("detailUrl")));
        rssFavoriteInfo.setSource(cursor.getString(cursor.getColumnIndex("source")));
        rssFavoriteInfo.setSourceUrl(cursor.getString(cursor.getColumnIndex("sourceUrl")));
        rssFavoriteInfo.setChnlUuid(cursor.getString(cursor.getColumnIndex("siteId")));
        rssFavoriteInfo.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
        return rssFavoriteInfo;
    }

    public boolean exists(String newsId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen())
            return false;
        Cursor cursor = null;
        try {
            cursor = db.query("\"favorite" + ownerKey + "\"",
                    null, "newsID = ?", new String[]{String.valueOf(newsId)},
                    null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor == null)
            return false;
        // Works like findByNewsId but only counts rows; a failed query or closed database gives
        // false.
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    public synchronized boolean save(RssFavoriteInfo info) {
        // A missing item or newsId is rejected before any database work.
        if (info == null || info.getNewsId() == null)
            return false;
        RssFavoriteInfo hisInfo = findByNewsId(info.getNewsId());
        // Because save holds the instance lock, no other synchronized write on this instance runs
        // between the lookup and the write.
        return hisInfo != null ? update(hisInfo, info) : insert(info);
    }

    public synchronized boolean insert(RssFavoriteInfo info) {
        SQLiteDatabase db = dbHelper.openDatabase();
        if (!db.isOpen())
            return false;
        try {
            long rowId = db.insert("\"favorite" + ownerKey + "\"", null, toContentValues(info));
            // insert returns -1 on failure, and a thrown error is caught and reported as false.
            return rowId > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public synchronized boolean update(RssFavoriteInfo oldInfo, RssFavoriteInfo newInfo) {
        SQLiteDatabase db = dbHelper.openDatabase();
        if (!db.isOpen())
            return false;
        try {
            int count = db.update("\"favorite" + ownerKey + "\"",
                    toContentValues(newInfo), "newsID = ?", new String[]{newInfo.getNewsId()});
            return count > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private ContentValues toContentValues(RssFavoriteInfo newInfo) {
        ContentValues cv = new ContentValues();
        cv.put("cataID", newInfo.getCataId());
        cv.put("newsID", newInfo.getNewsId());
        cv.put("title", newInfo.getTitle());
        cv.put("cover", newInfo.getCover());
        cv.put("pubData", newInfo.getPubData());
        cv.put("article", newInfo.getArticle());
        cv.put("abstract", newInfo.getAbstracts());
        cv.put("insertTime", Long.valueOf(newInfo.getInsertTime()));
        cv.put("resourceType", Integer.valueOf(newInfo.getResourceType()));
        // The owner column always receives this instance's encoded key, whatever owner the object
        // carries.
        cv.put("owner", ownerKey);
        cv.put("author", newInfo.getAuthor());
        cv.put("isbn", newInfo.getIsbn());
        cv.put("detailUrl", newInfo.getDetailUrl());
        cv.put("source", newInfo.getSource());
        cv.put("sourceUrl", newInfo.getSourceUrl());
        cv.put("siteId", newInfo.getChnlUuid());
        cv.put("version", Integer.valueOf(newInfo.getVersion()));
        return cv;
    }

    public synchronized boolean updateExisting(RssFavoriteInfo hisInfo, RssFavoriteInfo info) {
        SQLiteDatabase db = dbHelper.openDatabase();
        if (!db.isOpen())
            return false;
        try {
            // Same statement as update: matched by info's newsID, with all columns rewritten.
            int count = db.update("\"favorite" + ownerKey + "\"", toContentValues(info), "newsID = ?", new String[]{info.getNewsId()});
            return count > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public synchronized boolean deleteByNewsId(String newsId) {
        SQLiteDatabase db = dbHelper.openDatabase();
        if (!db.isOpen())
            return false;
        try {
            // False when no row had that newsID or the delete threw.
            int count = db.delete("\"favorite" + ownerKey + "\"", "newsID = ?", new String[]{newsId});
            return count > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public synchronized boolean removeOwner(String cataId, String ownerId) {
        SQLiteDatabase db = dbHelper.openDatabase();
        if (!db.isOpen())
            return false;
        // With no ownerId, the row whose newsID equals cataId is deleted outright.
        if (ownerId == null) {
            try {
                int count = db.delete("\"favorite" + ownerKey + "\"", "newsID = ?", new String[]{cataId});
                return count > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            RssFavoriteInfo favoriteInfo = findByNewsId(cataId);
            if (favoriteInfo == null)
                return false;
            // The owner is dropped from the item's owner list only when it is one of them; the row
            // is then deleted if no owner is left, otherwise rewritten.
            if (favoriteInfo.isOneOwner(ownerId))
                favoriteInfo.deleteOneOwner(ownerId);
            // A null or empty owner string means no owner remains.
            if (favoriteInfo.getOwner() == null || favoriteInfo.getOwner().equals("")) {
                try {
                    int count = db.delete("\"favorite" + ownerKey + "\"", "newsID = ?", new String[]{cataId});
                    return count > 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    int count = db.update("\"favorite" + ownerKey + "\"",
                            toContentValues(favoriteInfo), "newsID = ?", new String[]{favoriteInfo.getNewsId()});
                    return count > 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after a caught exception, since every other path returns earlier.
        return false;
    }

    public synchronized boolean clear() {
        SQLiteDatabase db = dbHelper.openDatabase();
        if (!db.isOpen())
            return false;
        try {
            int count = db.delete("\"favorite" + ownerKey + "\"", null, null);
            // False when the table was already empty, since no rows were deleted.
            return count > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
