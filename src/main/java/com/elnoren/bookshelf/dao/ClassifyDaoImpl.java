/*
 * Stores folder (Classify) records through a content provider rather than a direct database. Each
 * method issues one query, insert, update or delete on the injected ContentResolver against
 * ClassifyProviderModel or AppConstants URIs. Inherited BaseDao helpers (get, exist, query,
 * queryForString) then turn the returned cursor into the result. A shared row mapper reads columns
 * by position, so every query that uses it projects uuid first and name second. insertIfNotExist
 * chains the name lookup in isExist before insert.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.elnoren.core.dao.BaseDao;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.dao.ClassifyDao2;
import com.elnoren.document.Classify;
import com.elnoren.util.AppConstants;
import com.google.inject.Inject;

import java.util.List;
import java.util.UUID;

/**
 * 文件夹实现类
 */
public class ClassifyDaoImpl extends BaseDao implements ClassifyDao2 {

    @Inject
    protected ContentResolver contentResolver;

    /**
     * Reads only columns 0 and 1; getCatalogs(int) projects "type" third, and that column is not
     * copied into the Classify.
     */
    private static final RowMapper<Classify> mapper = new RowMapper<Classify>() {
        public Classify mapRow(Cursor cursor) throws SQLiteException {
            return toClassify(cursor);
        }

        public Classify toClassify(Cursor cursor) throws SQLiteException {
            Classify classify = new Classify();
            classify.uuid = cursor.getString(0);
            classify.name = cursor.getString(1);
            return classify;
        }
    };

    @Override
    public Classify get(String uuid) {
        return get(contentResolver.query(ClassifyProviderModel.CLASSIFYS_URI, new String[]{"uuid","name"},
                "uuid=?", new String[]{uuid}, null), mapper);
    }

    @Override
    public boolean isExist(String name) {
        return exist(contentResolver.query(ClassifyProviderModel.CLASSIFYS_URI,
                new String[]{"_id"},
                "name=?",
                new String[]{name}, null));
    }

    @Override
    public boolean insertIfNotExist(Classify classify) {
        // Returns false when a folder with this name already exists, the same value insert returns
        // on failure, so callers cannot tell the two cases apart.
        if (!isExist(classify.name)) {
            return insert(classify);
        }
        return false;
    }

    @Override
    public boolean isExist(Classify classify) {
        return false;
    }

    @Override
    public boolean insert(Classify classify) {
        ContentValues values = new ContentValues();
        // The caller's object is given a fresh random UUID, replacing any uuid it carried, so
        // after a successful call it holds the id stored in the provider.
        classify.uuid = UUID.randomUUID().toString();
        values.put("name", classify.name);
        values.put("uuid", classify.uuid);
        // Both timestamps share one value, so a new folder starts with insertTime equal to
        // updateTime; getCatalogs sorts on insertTime.
        long time = System.currentTimeMillis();
        values.put("insertTime", time);
        values.put("updateTime", time);
        try {
            contentResolver.insert(ClassifyProviderModel.CLASSIFYS_URI, values);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean delete(String uuid) {
        // Deletes through the single-item URI with the uuid as the last path segment and no
        // selection, leaving row matching to the provider; returns true when at least one row was
        // removed.
        return contentResolver.delete(
                Uri.withAppendedPath(ClassifyProviderModel.CLASSIFY_URI, uuid),
                null, null) > 0;
    }

    @Override
    public List<Classify> getCatalogs() {
        // Sorted by insertTime ascending, so the oldest folder comes first.
        return query(contentResolver.query(ClassifyProviderModel.CLASSIFYS_URI,
                new String[]{"uuid","name"},
                null, null, "insertTime"), mapper);
    }

    @Override
    public boolean update(String uuid, String name) {
        // Only the name column is written; updateTime keeps its insert value.
        ContentValues values = new ContentValues();
        values.put("name", name);
        try {
            // Unlike delete, this targets the collection URI and picks the row with a bound uuid=?
            // selection; a SQLiteException is reported as false.
            return contentResolver.update(ClassifyProviderModel.CLASSIFYS_URI,
                    values,
                    "uuid=?",
                    new String[]{uuid}) > 0;
        } catch (SQLiteException e) {
            return false;
        }
    }

    @Override
    public String getUUID(String name) {
        return queryForString(contentResolver.query(
                ClassifyProviderModel.CLASSIFY_QUERY_ID_URI,
                new String[]{"uuid"},
                "name=?",
                new String[]{name}, null));
    }

    @Override
    public String getUUID(String name, int type) {
        return null;
    }

    @Override
    public List<Classify> getCatalogs(int type) {
        // The int type is turned into a string selection argument, e.g. type 2 becomes "2" for
        // "type=?"; results are ordered by insertTime like getCatalogs().
        return query(contentResolver.query(AppConstants.CLASSIFYS_WITH_TYPE_URI,
                new String[]{
                        "uuid",
                        "name",
                        "type"},
                "type=?", new String[]{type + ""},
                "insertTime"), mapper);
    }

}
